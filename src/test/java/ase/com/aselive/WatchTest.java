/*
 * Tests the watch screen against the QuoteServer: the quote, index and ticker tables, list
 * switching, text size, colour theme, the market depth dialog and circular downloads. Prices,
 * counts and colours come from the server's data files, so the expected values follow them.
 */
package ase.com.aselive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jjoe64.graphview.LineGraphView;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class WatchTest extends AppTest {
	/**
	 * The test expects this colour for a change of exactly zero.
	 */
	static final int ORANGE = Color.rgb(255, 128, 0);

	@Test
	public void feedFillsTheQuoteTableTheIndexAndThePriceTicker() {
		String user = user("ABNK", "PHOS", "INSR");
		// The last digit 0 turns off the second ticker while all 20 column digits stay on. So the
		// header row has 20 cells, and the table has a header plus one row for each of the three
		// symbols.
		call(user, "col_save", "col=1111111111111111111110");
		WatchScreen watch = login(user);
		View status = watch.findViewById(R.id.textView1);
		waitFor(() -> background(status) == Color.GREEN);
		TableLayout table = watch.findViewById(R.id.country_table);
		assertEquals(4, table.getChildCount());
		assertEquals(20, ((TableRow) table.getChildAt(0)).getChildCount());
		assertEquals("Var%", cellText(watch, R.id.country_table, 0, 16));
		String[] symbols = { "ABNK", "PHOS", "INSR" }, names = { "Alpha Bank", "Desert Phosphate", "Harbor Insurance" };
		String[] last = { "2.55", "4.89", "0.90" }, var = { "2.00", "-2.20", "0.00" };
		// Green for a rise, red for a fall and orange for no change in the Var% cell.
		int[] colour = { Color.GREEN, Color.RED, ORANGE };
		for (int row = 1; row <= 3; row++) {
			assertEquals(symbols[row - 1], cellText(watch, R.id.country_table, row, 0));
			assertEquals(names[row - 1], cellText(watch, R.id.country_table, row, 1));
			assertEquals(last[row - 1], cellText(watch, R.id.country_table, row, 10));
			assertEquals(var[row - 1], cellText(watch, R.id.country_table, row, 16));
			assertEquals(colour[row - 1], cell(watch, R.id.country_table, row, 16).getCurrentTextColor());
		}
		assertEquals("Index", cellText(watch, R.id.index_table, 0, 0));
		assertEquals("1001.57", cellText(watch, R.id.index_table, 1, 0));
		// The QuoteServer's index answer ends with the number of trades in the data, which the
		// test expects in cell 9. 1001.57 is the index value, which stands at 1000 at closing
		// prices.
		assertEquals("11", cellText(watch, R.id.index_table, 1, 9));
		String ticker = text(watch, R.id.scroller);
		// The ticker sections cover every company, not only the user's list, so CMNT appears
		// although the user never added it.
		for (String item : new String[] { "ABNK 2.55(%2.00)", "CMNT 1.10(%0.00)", "PHOS 4.89(%-2.20)" })
			assertTrue(ticker, ticker.contains(item));
		assertEquals(View.VISIBLE, watch.findViewById(R.id.ticker).getVisibility());
		assertEquals(View.GONE, watch.findViewById(R.id.ticker2).getVisibility());

		back(watch);
		// A user whose list 1 is empty is expected to get a red status.
		WatchScreen empty = login(user());
		waitFor(() -> background(empty.findViewById(R.id.textView1)) == Color.RED);
	}

	@Test
	public void listButtonsAndSpinnerChooseTheListOfTheNextFeed() {
		String user = user("ABNK");
		call(user, "add", "list=2&symbol=TELC");
		call(user, "add", "list=12&symbol=CMNT");
		WatchScreen watch = login(user);
		Spinner spin = watch.findViewById(R.id.spin);
		waitFor(() -> cellText(watch, R.id.country_table, 1, 0).equals("ABNK"));
		// Up moves from list 1 to list 2, spinner position 1. Two presses down then go 2 to 1 and
		// wrap to 12, and up from 12 wraps back to 1.
		click(watch, R.id.next_list_up);
		assertEquals(1, spin.getSelectedItemPosition());
		waitFor(() -> cellText(watch, R.id.country_table, 1, 0).equals("TELC"));
		click(watch, R.id.next_list_down);
		click(watch, R.id.next_list_down);
		assertEquals(12, WatchScreen.list);
		waitFor(() -> cellText(watch, R.id.country_table, 1, 0).equals("CMNT"));
		click(watch, R.id.next_list_up);
		assertEquals(1, WatchScreen.list);
		spin.setSelection(1);
		waitFor(() -> WatchScreen.list == 2);
	}

	@Test
	public void textSizeButtonsSaveTheSizeToTheServer() {
		String user = user("ABNK");
		call(user, "screen", "screen=17");
		WatchScreen watch = login(user);
		waitFor(() -> WatchScreen.text_size == 17);
		click(watch, R.id.text_size_increase);
		// Each press changes the size by 2: 17 becomes 19 on the server and in the table cells,
		// and two decreases then give 15.
		waitFor(() -> call(user, "screen_get", "").trim().equals("19"));
		waitFor(() -> cell(watch, R.id.country_table, 1, 0).getTextSize() == 19);
		click(watch, R.id.text_size_decrease);
		click(watch, R.id.text_size_decrease);
		waitFor(() -> call(user, "screen_get", "").trim().equals("15"));
	}

	@Test
	public void colourThemeChangesTheRowColours() {
		WatchScreen watch = login(user("ABNK", "PHOS"));
		click(watch, R.id.color_picker);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((RadioButton) dialog.findViewById(R.id.d)).setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TableLayout table = watch.findViewById(R.id.country_table);
		// The table has a header plus two rows. Theme d is expected to colour row 1 dark grey and
		// row 2 rgb(243, 28, 236).
		waitFor(() -> table.getChildCount() == 3 && background(table.getChildAt(2)) == Color.rgb(243, 28, 236));
		assertEquals(Color.rgb(50, 50, 50), background(table.getChildAt(1)));
	}

	@Test
	public void tappingASymbolShowsItsMarketDepthAndGraph() throws IOException {
		WatchScreen watch = login(user("ABNK", "INSR"));
		waitFor(() -> cellText(watch, R.id.country_table, 2, 0).equals("INSR"));
		cell(watch, R.id.country_table, 1, 0).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("ABNK", shadowOf(dialog).getMessage().toString());
		TableLayout depth = dialog.findViewById(R.id.depth_table);
		waitFor(() -> depth.getChildCount() == 6);
		// Row 1 holds the best level of each side and row 5 the fifth. Each row mirrors count,
		// quantity and price around the middle, for example 2.54 against 2.56.
		String[] best = { "2", "2700", "2.54", "2.56", "2000", "2" }, fifth = { "1", "300", "2.49", "2.61", "400", "1" };
		for (int i = 0; i < 6; i++) {
			assertEquals(best[i], ((TextView) ((TableRow) depth.getChildAt(1)).getChildAt(i)).getText().toString());
			assertEquals(fifth[i], ((TextView) ((TableRow) depth.getChildAt(5)).getChildAt(i)).getText().toString());
		}
		// ABNK has trades, so its dialog holds a line graph; INSR has none, and its graph area
		// stays empty.
		LinearLayout graph = dialog.findViewById(R.id.ll_country2);
		assertTrue(graph.getChildAt(0) instanceof LineGraphView);

		cell(watch, R.id.country_table, 2, 0).performClick();
		AlertDialog noTrades = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		TableLayout depth2 = noTrades.findViewById(R.id.depth_table);
		waitFor(() -> depth2.getChildCount() == 6);
		assertEquals(0, ((LinearLayout) noTrades.findViewById(R.id.ll_country2)).getChildCount());

		// The proxy is pointed at a port that was just freed, so the next request fails. The
		// status should then turn red and the depth table stay empty, and the finally block
		// restores the port for later tests.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", Integer.toString(closed.getLocalPort()));
		}
		try {
			cell(watch, R.id.country_table, 1, 0).performClick();
			AlertDialog down = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			waitFor(() -> background(watch.findViewById(R.id.textView1)) == Color.RED);
			assertEquals(0, ((TableLayout) down.findViewById(R.id.depth_table)).getChildCount());
		} finally {
			System.setProperty("http.proxyPort", Integer.toString(server.port()));
		}
	}

	@Test
	public void tappingACircularDownloadsAndOpensItsDocument() throws IOException {
		WatchScreen watch = login(user("ABNK"));
		TextView ticker = watch.findViewById(R.id.scroller2);
		waitFor(() -> spans(ticker).length > 1);
		// The download folder is created first because the app is expected to save the file there.
		new File(Environment.getExternalStorageDirectory(), "download").mkdirs();
		Spanned text = (Spanned) ticker.getText();
		// Both spans save to the same download/ASE.pdf. Finding each circular's own title in the
		// file shows that the second download replaced the first.
		for (ClickableSpan span : new ClickableSpan[] { spans(ticker)[0], spans(ticker)[1] }) {
			String name = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().trim();
			span.onClick(ticker);
			waitFor(() -> shadowOf(watch).peekNextStartedActivity() != null);
			Intent view = shadowOf(watch).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("application/pdf", view.getType());
			File pdf = new File(view.getData().getPath());
			assertEquals(new File(Environment.getExternalStorageDirectory(), "download/ASE.pdf"), pdf);
			String content = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
			// The QuoteServer's PDF writes the name in parentheses in its text stream, which this
			// search finds; ISO-8859-1 maps each byte to one char.
			assertTrue(content.startsWith("%PDF") && content.contains("(" + name + ")"));
		}
	}

	/**
	 * Returns an empty array while the ticker holds plain text, so waitFor can poll before the
	 * circulars arrive.
	 */
	static ClickableSpan[] spans(TextView view) {
		CharSequence text = view.getText();
		return text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class) : new ClickableSpan[0];
	}
}
