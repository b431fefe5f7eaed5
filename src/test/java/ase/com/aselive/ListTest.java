/*
 * Drives the settings, company list and company index screens against the QuoteServer started in
 * AppTest. Each test registers a fresh user through direct server calls, logs in through the app
 * and taps views. It then polls with waitFor until the app's background requests show in the views
 * or in what the server stores.
 */
package ase.com.aselive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ListTest extends AppTest {

	@Test
	public void settingsChooseTheColumnsAndTickers() {
		String user = user("ABNK");
		// The tests treat the first 20 digits as table columns and the last two as the two
		// tickers. Only column 7 is off here, so the header has 19 cells and cell 7 shows column
		// 8, High.
		call(user, "col_save", "col=1111111011111111111111");
		WatchScreen watch = login(user);
		TableLayout table = watch.findViewById(R.id.country_table);
		waitFor(() -> table.getChildCount() == 2);
		assertEquals(19, ((TableRow) table.getChildAt(0)).getChildCount());
		assertEquals("Ask Price", cellText(watch, R.id.country_table, 0, 6));
		assertEquals("High", cellText(watch, R.id.country_table, 0, 7));
		click(watch, R.id.Settings);
		Settings settings = next(watch, Settings.class);
		for (int id : new int[] { R.id.Symbol, R.id.close, R.id.ask_price, R.id.top, R.id.ticker, R.id.ticker2 })
			assertTrue(((CheckBox) settings.findViewById(id)).isChecked());
		assertFalse(((CheckBox) settings.findViewById(R.id.ask_QTY)).isChecked());
		((CheckBox) settings.findViewById(R.id.close)).setChecked(false);
		((CheckBox) settings.findViewById(R.id.ask_price)).setChecked(false);
		((CheckBox) settings.findViewById(R.id.ask_QTY)).setChecked(true);
		((CheckBox) settings.findViewById(R.id.ticker)).setChecked(false);
		click(settings, R.id.save);
		assertTrue(settings.isFinishing());
		// With the first ticker off, the plain feed call is expected. On the QuoteServer only
		// feed_android2.php appends the symbol, last and Var% sections that a price ticker needs.
		assertEquals("feed_android.php?", WatchScreen.feed);
		// The save reaches the server in the background. Indices 2 and 6 turn to 0, 7 to 1 and 20
		// to 0, so cell 2 becomes Open, cell 5 Ask QTY and cell 6 High.
		waitFor(() -> call(user, "col", "").equals("1101110111111111111101"));
		waitFor(() -> cellText(watch, R.id.country_table, 0, 2).equals("Open"));
		assertEquals("Ask QTY", cellText(watch, R.id.country_table, 0, 5));
		assertEquals("High", cellText(watch, R.id.country_table, 0, 6));
		assertEquals(android.view.View.GONE, watch.findViewById(R.id.ticker).getVisibility());
	}

	@Test
	public void companyListAddsAndRemovesSymbolsOfTheCurrentList() {
		String user = user("ABNK");
		WatchScreen watch = login(user);
		click(watch, R.id.list);
		Company_List list = next(watch, Company_List.class);
		assertTrue(withText(list.getWindow().getDecorView(), "Use Selected").performClick());
		Spinner spin = list.findViewById(R.id.spin);
		waitFor(() -> spin.getCount() == 5 && text(list, R.id.symbol).equals("ABNK"));
		spin.setSelection(2);
		waitFor(() -> text(list, R.id.symbol).equals("PHOS"));
		// With the field cleared, Use Selected must refill it from the spinner's current choice,
		// which is PHOS at position 2.
		type(list, R.id.symbol, "");
		assertTrue(withText(list.getWindow().getDecorView(), "Use Selected").performClick());
		assertEquals("PHOS", text(list, R.id.symbol));

		click(list, R.id.add);
		waitFor(() -> text(list, R.id.result_field2).equals("PHOS added to list 1"));
		// The QuoteServer feed starts with the list's symbols, joined by commas and ended by a
		// colon. So this prefix shows PHOS in list 1, and the later check shows it gone.
		assertTrue(call(user, "feed", "settings=1").startsWith("ABNK,PHOS:"));
		click(list, R.id.remove);
		waitFor(() -> text(list, R.id.result_field2).equals("PHOS removed from list 1"));
		assertTrue(call(user, "feed", "settings=1").startsWith("ABNK:"));

		type(list, R.id.symbol, "");
		click(list, R.id.add);
		assertEquals("Please Enter Symbol", text(list, R.id.result_field2));
		click(list, R.id.remove);
		assertEquals("please Enter symbol", text(list, R.id.result_field2));
		assertFalse(list.isFinishing());
		click(list, R.id.finish);
		assertTrue(list.isFinishing());
	}

	@Test
	public void aUserNameWithSpacesAndAnAmpersandGoesWholeToTheServer() {
		// Uri.encode escapes the spaces and the ampersand so the registration keeps the whole
		// name. The server decodes it, so the app's later calls find this user only if they encode
		// the name the same way.
		String user = "user" + (++users) + " & co", sent = Uri.encode(user);
		call(sent, "registration", "email=a@b.c");
		WatchScreen watch = login(user);
		click(watch, R.id.list);
		Company_List list = next(watch, Company_List.class);
		type(list, R.id.symbol, "TELC");
		click(list, R.id.add);
		waitFor(() -> text(list, R.id.result_field2).equals("TELC added to list 1"));
		waitFor(() -> cellText(watch, R.id.country_table, 1, 0).equals("TELC"));
		click(watch, R.id.text_size_increase);
		// A new server user starts at text size 13, so one press of increase is expected to save
		// 15.
		waitFor(() -> call(sent, "screen_get", "").equals("15"));
		cell(watch, R.id.country_table, 1, 0).performClick();
		TableLayout depth = ShadowAlertDialog.getLatestDialog().findViewById(R.id.depth_table);
		waitFor(() -> depth.getChildCount() == 6);
	}

	@Test
	public void companyIndexListsEverySymbolAndName() {
		WatchScreen watch = login(user("ABNK"));
		click(watch, R.id.list);
		Company_List list = next(watch, Company_List.class);
		// A 300 ms pause makes the server send each answer in two halves, so all five rows appear
		// only if the index reads the whole answer.
		server.pause = 300;
		click(list, R.id.company);
		Company_index index = next(list, Company_index.class);
		waitFor(() -> ((TableLayout) index.findViewById(R.id.country_table)).getChildCount() == 5);
		assertEquals("ABNK", cellText(index, R.id.country_table, 0, 0));
		assertEquals("Alpha Bank", cellText(index, R.id.country_table, 0, 1));
		assertEquals("Harbor Insurance", cellText(index, R.id.country_table, 4, 1));
	}
}
