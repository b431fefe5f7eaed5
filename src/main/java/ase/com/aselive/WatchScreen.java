/*
 * Shows a live quote board that a Timer refreshes every five seconds. Each tick goes from the
 * timer thread to handler on the main thread, which builds the feed URL from the launching
 * Intent's extras and starts DownloadWebpageText. That task parses a colon-and-comma response into
 * a table of up to 16 securities, a ten-value index row and an optional five-item price ticker,
 * and every few refreshes it also triggers the circulars ticker fed by DownloadWebpageText_cdd.
 * Static fields carry the col visibility flags, text_size, the selected list, the row colours and
 * the ticker positions from one refresh to the next. Tapping a symbol fetches its market depth
 * into a dialog, and tapping a circular downloads a PDF through DownloadFile and opens it, while
 * textView1's background colour reports each request's progress.
 */
package ase.com.aselive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.LineGraphView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Suppresses the lint warning about the anonymous Handler fields below, which are inner classes
 * holding a reference to this Activity.
 */
@SuppressLint("HandlerLeak")
public class WatchScreen extends Activity {
	/**
	 * Shared by onCreate, the refresh handler and the navigation methods. It is reassigned
	 * whenever another screen is launched, so it holds the launching Intent only right after
	 * handler or onCreate reads it.
	 */
	private static Intent intent;
	/**
	 * Read from the launching Intent in onCreate and again on every refresh tick. An empty
	 * user_name means no request is built; a null one throws NullPointerException at the length()
	 * checks.
	 */
	private static String user_name, password;
	/**
	 * Extra keys under which the current name and password are passed to Company_List and
	 * Settings.
	 */
	public static String user_name_to_settings = "com.example.aselive.user_name";
	public static String password_to_settings = "com.example.aselive.password";

	/**
	 * Base path for the main feed. It is joined with feed, whose trailing '?' lets the query
	 * parameters be appended directly.
	 */
	public static String urlpath = "http://quotes.example/android/";
	public static String feed = "feed_android2.php?", urlText;
	/**
	 * Display flags assigned outside this class. Indexes 0 to 19 each add one table column when
	 * equal to 1, in the fixed order used in onPostExecute; index 20 controls the price ticker and
	 * index 21 the circulars ticker. Entries still at their initial 0 hide their part.
	 */
	public static int[] col = new int[22];
	/**
	 * Base text size in sp for data rows. Headers use text_size-2, the index row text_size-3 while
	 * that is positive, and the depth dialog never goes below 3. It also scales fixed pixel
	 * widths, so at 13 a header cell is (13-2)*7 = 77 px wide.
	 */
	public static int text_size = 13;
	/**
	 * list is the watch list number, 1 to 12, sent as the settings parameter. red1/green1/blue1
	 * colour even rows and red2/green2/blue2 odd rows of both the quote table and the depth table;
	 * color_picker replaces them.
	 */
	public static int list=1, red1=50, green1=50, blue1=50, red2=100, green2=100, blue2=100;
	/**
	 * Counters kept across refreshes. ticker_display_item is where the five-item price ticker
	 * resumes; timer_cdd and timer_cdd_counter decide when the circulars feed is fetched again,
	 * and the counter starts above the limit so the first refresh fetches. index_cdd is the first
	 * circular shown and row_num_cdd how many were parsed.
	 */
	public static int ticker_display_item=0, ticker_timer_limit=1, timer_cdd=2, timer_cdd_counter=3,index_cdd=0,row_num_cdd=0 ;
	/**
	 * Receives the span built for each circular position by update_cdd_ticker, indexed by document
	 * position.
	 */
	public static SpannableString[] cdd_id = new SpannableString[40];
    /**
     * Source of the circulars list, fetched by handler3.
     */
    private static String cdd_url = "http://market.example/en/android_circulars_disclosures/get_data";
    /**
     * Parallel arrays from the circulars response: entry i's name is shown in the ticker, and its
     * id, parsed as an int, forms that entry's download link.
     */
    public static String[] document_name_col, object_id_col;
	
	/**
	 * Quote and index tables, emptied and rebuilt on each refresh that parses.
	 */
	TableLayout country_table,index_table;
	/**
	 * builder and dialoglayout_depth are set by the symbol click before the depth task's
	 * onPostExecute runs, which reads them to fill the depth table and to get the graph's context.
	 * dialoglayout_theme is read by the colour picker's Save button.
	 */
	AlertDialog.Builder builder;
	View dialoglayout_depth, dialoglayout_theme;
	/**
	 * Horizontal progress dialog configured in onCreate and shown by DownloadFile during PDF
	 * downloads.
	 */
	ProgressDialog mProgressDialog;
	/**
	 * Refresh timer started in onCreate; onKeyDown and onDestroy cancel it.
	 */
	Timer timer3;

	@SuppressLint("HandlerLeak")
	final Handler handler2 = new Handler() {
		public void handleMessage(Message msg) {
			if (user_name.length() > 0) {
				String stringUrl = 	"http://quotes.example/android/screen_android.php?" + "user_name=" + Uri.encode(user_name)
									+ "&password=" + Uri.encode(password)
									+ "&screen=" + text_size
									+ "&x=" + Math.random();
				new DownloadWebpageText_screen().execute(stringUrl);
			}
		}
	};
	
	/**
	 * Starts a circulars fetch. White on textView1 marks the request as sent;
	 * DownloadWebpageText_cdd's onPostExecute sets white again on success or cyan when parsing
	 * fails.
	 */
	final Handler handler3 = new Handler() {
		public void handleMessage(Message msg) {
			TextView conn_field = (TextView) findViewById(R.id.textView1);
			conn_field.setBackgroundColor(Color.WHITE);
			new DownloadWebpageText_cdd().execute(cdd_url);
		}
	};
	
	/**
	 * Receives each timer tick on the main thread, where views may be touched. Yellow on textView1
	 * marks a request in flight until onPostExecute sets green or red. The credentials are re-read
	 * from the Intent on every tick and the current list goes out as settings, so a spinner change
	 * takes effect at the next tick, within five seconds.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			TextView conn_field = (TextView) findViewById(R.id.textView1);
			conn_field.setBackgroundColor(Color.YELLOW);
			intent = getIntent();
			user_name = intent.getStringExtra(MainActivity.user_name);
			password = intent.getStringExtra(MainActivity.password);

			if (user_name.length() > 0) {
				// Uri.encode percent-encodes the name and password so characters such as '&' or
				// '=' cannot split the query string.
				String stringUrl = 	urlpath + feed
									+ "user_name=" + Uri.encode(user_name)
									+ "&password=" + Uri.encode(password)
									+ "&settings=" + list
									+ "&x=" + Math.random();
				new DownloadWebpageText().execute(stringUrl);
			}
		}
	};

	/**
	 * Shows up to three circulars starting at index_cdd as clickable spans, then advances the
	 * start by one, so the window slides one document per call. It does not wrap within a call:
	 * with row_num_cdd = 5 and index_cdd = 3 only documents 3 and 4 appear, then 4 alone, then 0
	 * to 2. Before any circulars arrive row_num_cdd is 0, so the loop is skipped and the ticker is
	 * cleared. An id that is not an integer throws NumberFormatException to the caller.
	 */
	public void update_cdd_ticker() {
		TextView scroller2 = (TextView) findViewById(R.id.scroller2);
		scroller2.setTextSize(text_size-2);
		TextView my_textview = new TextView(this);
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
		
		for (int y=index_cdd;y<(index_cdd+3) && y<row_num_cdd;y++) {
			SpannableString text = new SpannableString(document_name_col[y]+"  ");
			cdd_id[y]=text;
		    // Each span carries its document id; tapping it starts DownloadFile for that id.
		    MyClickableSpan clickfor2 = new MyClickableSpan(Integer.parseInt(object_id_col[y]));
		    text.setSpan(clickfor2, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		    text.setSpan(new ForegroundColorSpan(Color.YELLOW), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		    stringBuilder.append(text);
		}
		index_cdd++;
		// Wraps to the first document once the window start has passed the last one.
		if (index_cdd>=row_num_cdd) {
			index_cdd=0;
		}
		
	    // LinkMovementMethod is what delivers taps to the ClickableSpans; without it the text is
	    // not clickable.
	    scroller2.setMovementMethod(LinkMovementMethod.getInstance());
	    scroller2.setText(stringBuilder,TextView.BufferType.SPANNABLE);
        // A TextView's marquee only scrolls while the view is selected.
        scroller2.setSelected(true);
	}

	/**
	 * Shows the theme dialog. Save copies the checked radio button's two RGB triples into the
	 * shared row colours, which the next quote refresh and the next depth dialog use. The checks
	 * are independent ifs, so when no button is checked the colours stay as they were.
	 */
	public void color_picker(View v) {
		LayoutInflater inflater = getLayoutInflater();
		dialoglayout_theme = inflater.inflate(R.layout.activity_color_picker, null);
		// A local builder, separate from the builder field that the depth task reads.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dialoglayout_theme);
		builder.setMessage(" color picker:")
				.setCancelable(false)
				.setPositiveButton("Save", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						RadioButton themeRadio1 = (RadioButton) dialoglayout_theme.findViewById(R.id.a);
						RadioButton themeRadio2 = (RadioButton) dialoglayout_theme.findViewById(R.id.b);
						RadioButton themeRadio3 = (RadioButton) dialoglayout_theme.findViewById(R.id.c);
						RadioButton themeRadio4 = (RadioButton) dialoglayout_theme.findViewById(R.id.d);
						RadioButton themeRadio5 = (RadioButton) dialoglayout_theme.findViewById(R.id.e);

						if (themeRadio1.isChecked()) {
							red1 = 15;
							green1 = 10;
							blue1 = 152;
							red2 = 100;
							green2 = 100;
							blue2 = 100;
						}
						
						if (themeRadio2.isChecked()) {
							red1 = 50;
							green1 = 50;
							blue1 = 50;
							red2 = 100;
							green2 = 100;
							blue2 = 100;
						}

						if (themeRadio3.isChecked()) {
							red1 = 15;
							green1 = 10;
							blue1 = 152;
							red2 = 50;
							green2 = 50;
							blue2 = 50;
						}

						if (themeRadio4.isChecked()) {
							red1 = 243;
							green1 = 28;
							blue1 = 236;
							red2 = 50;
							green2 = 50;
							blue2 = 50;
						}

						if (themeRadio5.isChecked()) {
							red1 = 243;
							green1 = 28;
							blue1 = 236;
							red2 = 15;
							green2 = 10;
							blue2 = 152;
						}
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Opens Company_List with the current credentials under the extra keys declared above.
	 */
	public void list(View v) {
		intent = new Intent(this, Company_List.class);
		intent.putExtra(user_name_to_settings, user_name);
		intent.putExtra(password_to_settings, password);
		startActivity(intent);
	}

	/**
	 * Shrinks the size by 2, with no lower bound here. The quote table applies it at the next
	 * refresh and handler2 reports it to the server; from 13, three presses give 7, making headers
	 * 5.
	 */
	public void text_size_decrease(View v) {
		text_size = text_size - 2;
		handler2.sendEmptyMessage(0);
	}

	/**
	 * Grows the size by 2, with no upper bound; it reaches the table and the server the same way
	 * as text_size_decrease.
	 */
	public void text_size_increase(View v) {
		text_size = text_size + 2;
		handler2.sendEmptyMessage(0);
	}

	/**
	 * Steps the list forward, wrapping 12 to 1. setSelection fires onItemSelected, which sets list
	 * again from the spinner text, keeping both in step; the position is list-1 because the items
	 * are '1' to '12'.
	 */
	public void next_list_up(View v) {
		if (list == 12) {
			list = 1;
		} else {
			list++;
		}

		Spinner mySpinner = (Spinner) findViewById(R.id.spin);
		mySpinner.setSelection(list - 1);
	}

	/**
	 * Steps the list back, wrapping 1 to 12; otherwise as next_list_up.
	 */
	public void next_list_down(View v) {
		if (list == 1) {
			list = 12;
		} else {
			list--;
		}

		Spinner mySpinner = (Spinner) findViewById(R.id.spin);
		mySpinner.setSelection(list - 1);
	}

	/**
	 * Opens Settings with the current credentials.
	 */
	public void settings(View v) {
		intent = new Intent(this, Settings.class);
		intent.putExtra(user_name_to_settings, user_name);
		intent.putExtra(password_to_settings, password);
		startActivity(intent);
	}

	/**
	 * Any key press, not only Back, sets MainActivity.first, stops the refresh timer and finishes
	 * this screen before the default key handling runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		MainActivity.first = true;
		timer3.cancel();
		this.finish();

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stops the timer so no further ticks post to handler once the Activity is gone; cancelling a
	 * Timer that onKeyDown already cancelled has no effect.
	 */
	@Override
	protected void onDestroy() {
		timer3.cancel();
		super.onDestroy();
	}

	/**
	 * Hides the tickers whose flags are 0, reads the credentials, starts the five-second refresh
	 * with no initial delay, wires the list spinner and prepares the download dialog. The first
	 * tick is posted at once but handled only after onCreate returns, because handler runs on this
	 * same main thread.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.watch_screen); 
		
		// Keeps the display on while the board is open.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		
		if (col[20]==0) {
			RelativeLayout ticker = (RelativeLayout) this.findViewById(R.id.ticker);
			ticker.setVisibility(View.GONE);
		}
		if (col[21]==0) {
			RelativeLayout ticker2 = (RelativeLayout) findViewById(R.id.ticker2);
			ticker2.setVisibility(View.GONE);
		}

		country_table = (TableLayout) findViewById(R.id.country_table);
		country_table.setHorizontalScrollBarEnabled(true);

		intent = getIntent();
		user_name = intent.getStringExtra(MainActivity.user_name);
		password = intent.getStringExtra(MainActivity.password);


		// urlText is only stored here; the refresh handler builds its own URL, which adds the
		// settings parameter.
		if (user_name.length() > 0) {
			urlText = urlpath + feed 
					+ "user_name=" + Uri.encode(user_name)
					+ "&password=" + Uri.encode(password)
					+ "&x=" + Math.random();
		}

		
		// If the timer cannot be created or scheduled, the status view turns red and the board
		// gets no refreshes.
		try {
			timer3 = new Timer();
			timer3.schedule(new ScheduledTaskWithHandeler(), 0, 5000);
		} catch (Exception e) {
			TextView conn_field = (TextView) findViewById(R.id.textView1);
			conn_field.setBackgroundColor(Color.RED);
		}
		
		// Items are the list numbers as text, so position p holds list p+1.
		String[] list_col = { "1", "2","3","4","5","6","7","8","9","10","11","12" };
		Spinner spinner = (Spinner) findViewById(R.id.spin);
		
		ArrayAdapter<?> adapter = new ArrayAdapter<Object>(this, android.R.layout.simple_spinner_item, list_col);
		spinner.setAdapter(adapter);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
				Spinner mySpinner = (Spinner) findViewById(R.id.spin);
				// list is taken from the item text rather than from pos, and it is sent with the
				// next refresh.
				list = Integer.parseInt(mySpinner.getSelectedItem().toString()); 
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
		
		// The horizontal style with a 0 to 100 range matches the percentages DownloadFile
		// publishes.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("CIRCULARS & DISCLOSURES is Loading ...");
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMax(100);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Fetches the main feed off the main thread and rebuilds the screen from it in onPostExecute.
	 * The response is ':'-separated groups in a fixed order, each a ','-separated list with one
	 * entry per security or per index value. A missing group throws NoSuchElementException inside
	 * the try and the status turns red. StringTokenizer skips empty tokens, so an empty field
	 * shifts the later values of its group up by one.
	 */
	private class DownloadWebpageText extends AsyncTask<String, String, String> {
		TextView conn_field;

		/**
		 * Ticker arrays, rebuilt on each response and sized to the ticker's symbol group.
		 */
		private String[] ticker_symbol, ticker_price, ticker_var;
		int ticker_count = 0;

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String result) {
			conn_field = (TextView) findViewById(R.id.textView1);
			conn_field.setBackgroundColor(Color.GREEN);

			try {

				// The 21 table groups are read in this order, which must match the server's
				// output.
				StringTokenizer tokens = new StringTokenizer(result, ":");
				StringTokenizer symbol = new StringTokenizer(tokens.nextToken(),",");
				StringTokenizer security_en = new StringTokenizer(tokens.nextToken(),",");
				StringTokenizer best_ask_qty = new StringTokenizer(tokens.nextToken(),",");
				StringTokenizer best_ask_price = new StringTokenizer(tokens.nextToken(), ",");
				StringTokenizer best_bid_qty = new StringTokenizer(tokens.nextToken(),",");	
				StringTokenizer best_bid_price = new StringTokenizer(tokens.nextToken(), ",");
				StringTokenizer last_close = new StringTokenizer(tokens.nextToken(),",");
				StringTokenizer open_price = new StringTokenizer(tokens.nextToken(),",");
				StringTokenizer lastQTY = new StringTokenizer(tokens.nextToken(), ",");
				StringTokenizer last_price = new StringTokenizer(tokens.nextToken(), ",");
				StringTokenizer min = new StringTokenizer(tokens.nextToken(), ",");
				StringTokenizer max = new StringTokenizer(tokens.nextToken(), ",");
				StringTokenizer variation_percentage = new StringTokenizer(tokens.nextToken(), ",");
				StringTokenizer high = new StringTokenizer(tokens.nextToken(), ",");
				StringTokenizer low = new StringTokenizer(tokens.nextToken(), ",");
				StringTokenizer avg_price = new StringTokenizer(tokens.nextToken(), ",");
				StringTokenizer variation = new StringTokenizer(tokens.nextToken(), ",");
				StringTokenizer volume = new StringTokenizer(tokens.nextToken(), ",");
				StringTokenizer capital_traded = new StringTokenizer(tokens.nextToken(), ",");
				StringTokenizer top = new StringTokenizer(tokens.nextToken(), ",");
				StringTokenizer index = new StringTokenizer(tokens.nextToken(), ",");
				
				// Visibility is reapplied on every refresh, so a flag changed elsewhere shows or
				// hides a ticker without restarting the screen.
				RelativeLayout ticker = (RelativeLayout) findViewById(R.id.ticker);
				if (col[20] == 0) {
					ticker.setVisibility(View.GONE);
				} else {
					ticker.setVisibility(View.VISIBLE);
				}
				
				RelativeLayout ticker2 = (RelativeLayout) findViewById(R.id.ticker2);
				if (col[21] == 0) {
					ticker2.setVisibility(View.GONE);
				} else {
					ticker2.setVisibility(View.VISIBLE);
				}

				ticker_timer_limit++;
				int item_index=0;
				// The three ticker groups follow the 21 table groups and are consumed only while
				// the price ticker flag is 1.
				if (col[20] == 1) {
					StringTokenizer ticker_symbolt = new StringTokenizer(tokens.nextToken(), ",");
					StringTokenizer ticker_pricet = new StringTokenizer(tokens.nextToken(), ",");
					StringTokenizer ticker_vart = new StringTokenizer(tokens.nextToken(), ",");
					// The symbol group sets the count; price or change groups that run short are
					// padded with two spaces.
					ticker_count = ticker_symbolt.countTokens();
					
					ticker_symbol = new String[ticker_count];
					ticker_var = new String[ticker_count];
					ticker_price = new String[ticker_count];

					for (int y = 0; y < ticker_count; y++) {
						if (ticker_symbolt.hasMoreTokens()) {
							ticker_symbol[y] = ticker_symbolt.nextToken();
						} else {
							ticker_symbol[y] = "  ";
						}

						if (ticker_pricet.hasMoreTokens()) {
							ticker_price[y] = ticker_pricet.nextToken();
						} else {
							ticker_price[y] = "  ";
						}

						if (ticker_vart.hasMoreTokens()) {
							ticker_var[y] = ticker_vart.nextToken();
						} else {
							ticker_var[y] = "  ";
						}
					}
					
					// Each of the five items takes the position after ticker_display_item and
					// advances it; on reaching ticker_count both reset to 0, so item 0 comes right
					// after wrapping. With 7 entries and ticker_display_item = 5 the items are 6,
					// 0, 1, 2, 3 and the next refresh starts at 4. An empty group gives
					// ticker_count 0, the lookup at index 0 throws and the catch turns the status
					// red.
					item_index = ticker_display_item;
					ticker_display_item++;
					item_index = item_index+1;
					if (item_index >= ticker_count) {
						ticker_display_item = 0;
						item_index = 0;
					}
					// The white span runs over symbol, space and price, which is the whole string.
					Spannable item11 = new SpannableString(ticker_symbol[item_index] + " " 
															+ ticker_price[item_index]);
					item11.setSpan(new ForegroundColorSpan(Color.WHITE), 0,ticker_symbol[item_index].length() + ticker_price[item_index].length() + 1,
							Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

					// The text is '(%' + change + ')  '. The colour span covers the first
					// change.length()+3 characters, the bracketed part, leaving the two trailing
					// spaces uncoloured. Red when the change contains '-', orange when it is
					// exactly 0.00, green otherwise.
					Spannable item12 = new SpannableString("(%" + ticker_var[item_index] + ")  ");
					if (containsChar(ticker_var[item_index], '-')) {
						item12.setSpan(new ForegroundColorSpan(Color.RED), 0, ticker_var[item_index].length() + 3,
								Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					} else if (ticker_var[item_index].contentEquals("0.00")) {
						item12.setSpan(new ForegroundColorSpan(Color.rgb(255, 128, 0)), 0,ticker_var[item_index].length() + 3,
										Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					} else {
						item12.setSpan(new ForegroundColorSpan(Color.GREEN), 0,ticker_var[item_index].length() + 3,
								Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					}

					// Same step as the first item, repeated for items two to five.
					item_index = ticker_display_item;
					ticker_display_item++;
					item_index = item_index+1;
					if (item_index >= ticker_count) {
						ticker_display_item = 0;
						item_index = 0;
					}
					Spannable item21 = new SpannableString(ticker_symbol[item_index] + " " 
														   + ticker_price[item_index]);
					item21.setSpan(new ForegroundColorSpan(Color.WHITE), 0,
							ticker_symbol[item_index].length() + ticker_price[item_index].length() + 1,
							Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

					Spannable item22 = new SpannableString("(%" + ticker_var[item_index] + ")  ");
					if (containsChar(ticker_var[item_index], '-')) {
						item22.setSpan(new ForegroundColorSpan(Color.RED), 0, ticker_var[item_index].length() + 3,
								Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					} else if (ticker_var[item_index].contentEquals("0.00")) {
						item22.setSpan(new ForegroundColorSpan(Color.rgb(255, 128, 0)), 0,ticker_var[item_index].length() + 3,
										Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					} else {
						item22.setSpan(new ForegroundColorSpan(Color.GREEN), 0,ticker_var[item_index].length() + 3,
										Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					}

					item_index = ticker_display_item;
					ticker_display_item++;
					item_index = item_index+1;
					if (item_index >= ticker_count) {
						ticker_display_item = 0;
						item_index = 0;
					}
					Spannable item31 = new SpannableString(ticker_symbol[item_index] + " " 
														   + ticker_price[item_index]);
					item31.setSpan(new ForegroundColorSpan(Color.WHITE), 0,
							ticker_symbol[item_index].length() + ticker_price[item_index].length() + 1,
							Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

					Spannable item32 = new SpannableString("(%" + ticker_var[item_index] + ")  ");
					if (containsChar(ticker_var[item_index], '-')) {
						item32.setSpan(new ForegroundColorSpan(Color.RED), 0, ticker_var[item_index].length() + 3,
								Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					} else if (ticker_var[item_index].contentEquals("0.00")) {
						item32.setSpan(new ForegroundColorSpan(Color.rgb(255, 128, 0)), 0,ticker_var[item_index].length() + 3,
										Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					} else {
						item32.setSpan(new ForegroundColorSpan(Color.GREEN), 0,ticker_var[item_index].length() + 3,
								Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					}

					item_index = ticker_display_item;
					ticker_display_item++;
					item_index = item_index+1;
					if (item_index >= ticker_count) {
						ticker_display_item = 0;
						item_index = 0;
					}
					Spannable item41 = new SpannableString(ticker_symbol[item_index] + " " 
														   + ticker_price[item_index]
							);
					item41.setSpan(new ForegroundColorSpan(Color.WHITE), 0,
							ticker_symbol[item_index].length() + ticker_price[item_index].length() + 1,
							Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

					Spannable item42 = new SpannableString("(%" + ticker_var[item_index] + ")  ");
					if (containsChar(ticker_var[item_index], '-')) {
						item42.setSpan(new ForegroundColorSpan(Color.RED), 0, ticker_var[item_index].length() + 3,
								Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					} else if (ticker_var[item_index].contentEquals("0.00")) {
						item42.setSpan(new ForegroundColorSpan(Color.rgb(255, 128, 0)), 0,ticker_var[item_index].length() + 3,
										Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					} else {
						item42.setSpan(new ForegroundColorSpan(Color.GREEN), 0,ticker_var[item_index].length() + 3,
										Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					}

					item_index = ticker_display_item;
					ticker_display_item++;
					item_index = item_index+1;
					if (item_index >= ticker_count) {
						ticker_display_item = 0;
						item_index = 0;
					}
					Spannable item51 = new SpannableString(ticker_symbol[item_index] + " " 
														   + ticker_price[item_index]
							);
					item51.setSpan(new ForegroundColorSpan(Color.WHITE), 0,
							ticker_symbol[item_index].length() + ticker_price[item_index].length() + 1,
							Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

					Spannable item52 = new SpannableString("(%" + ticker_var[item_index] + ")  ");
					if (containsChar(ticker_var[item_index], '-')) {
						item52.setSpan(new ForegroundColorSpan(Color.RED), 0, ticker_var[item_index].length() + 3,
								Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					} else if (ticker_var[item_index].contentEquals("0.00")) {
						item52.setSpan(new ForegroundColorSpan(Color.rgb(255, 128, 0)), 0,ticker_var[item_index].length() + 3,
										Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					} else {
						item52.setSpan(new ForegroundColorSpan(Color.GREEN), 0,ticker_var[item_index].length() + 3,
										Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					}

					// setText replaces the previous ticker, then the remaining nine spans are
					// appended in order.
					TextView scroller = (TextView) findViewById(R.id.scroller);
					scroller.setTextSize(text_size-2);
					scroller.setText(item11);
					scroller.append(item12);
					scroller.append(item21);
					scroller.append(item22);
					scroller.append(item31);
					scroller.append(item32);
					scroller.append(item41);
					scroller.append(item42);
					scroller.append(item51);
					scroller.append(item52);
				}

				// At most 16 securities are shown, whatever the feed sends.
				int y = Math.min(symbol.countTokens(), 16);

				// Column arrays: index 0 is the header text and index 1 upward the values. They
				// hold 18 or 19 slots, enough for the fill loop's highest index, y+1 = 17.
				String[] rsymbol = { "Symbol", " ", " ", " ", " ", "  ", " "," ", " ", " ", " ", "  ", " ", " ", " ", " "," ", " " };
				String[] rlastQTY = { "Last QTY", " ", " ", " ", " ", "  "," ", " ", " ", " ", " ", "  ", " ", " ", " ", " "," ", " " };
				String[] ropen_price = { "Open", " ", " ", " ", " ", " ","  ", " ", " ", " ", " ", " ", "  ", " ", " ", " ", " "," ", " " };
				String[] rbest_ask_price = { "Ask Price", " ", " ", " ", " ", "  "," ", " ", " ", " ", " ", "  ", " ", " ", " ", " "," ", " " };
				String[] rbest_bid_price = { "Bid Price", " ", " ", " ", " ", "  "," ", " ", " ", " ", " ", "  ", " ", " ", " ", " "," ", " " };
				String[] rbest_ask_qty = { "Ask QTY", " ", " ", " ", " ", "  "," ", " ", " ", " ", " ", "  ", " ", " ", " ", " ", " ", " " };
				String[] rbest_bid_qty = { "Bid QTY", " ", " ", " ", " ", "  "," ", " ", " ", " ", " ", "  ", " ", " ", " ", " ", " ", " " };
				String[] rlast_price = { "Last Price", " ", " ", " ", " ", "  "," ", " ", " ", " ", " ", "  ", " ", " ", " ", " ", " ", " " };
				String[] rsecurity_en = { "Name", " ", " ", " ", " ", "  ", " ", " ", " "," ", " ", "  ", " ", " ", " ", " ", " ", " " };
				String[] rmin = { "Min", " ", " ", " ", " ", "  ", " ", " "," ", " ", " ", "  ", " ", " ", " ", " ", " ", " " };
				String[] rmax = { "Max ", " ", " ", " ", " ", "  ", " ", " "," ", " ", " ", "  ", " ", " ", " ", " ", " ", " " };
				String[] rvariation_percentage = {"Var%", " ", " ", " ", " ", " ","  ", " ", " ", " ", " ", " ", "  ", " ", " ", " ", " ", " ", " " };
				String[] rhigh = { "High", " ", " ", " ", " ", "  ", " "," ", " "," ", " ", "  ", " ", " ", " ", " ", " ", " " };
				String[] rlow = { "Low", " ", " ", " ", " ", "  ", " "," ", " ", " ", " ", "  ", " ", " ", " ", " ", " ", " " };
				String[] ravg_price = { "Avg Price", " ", " ", " ", " ", "  "," ", " ", " "," ", " ", "  ", " ", " ", " ", " ", " ", " " };
				String[] rvariation = { "Var", " ", " ", " ", " ", "  "," ", " ", " "," ", " ", "  ", " ", " ", " ", " ", " ", " " };
				String[] rvolume = { "Volume", " ", " ", " ", " ", "  "," ", " ", " "," ", " ", "  ", " ", " ", " ", " ",  " ", " " };
				String[] rcapital_traded = { "Capital", " ", " ", " ", " ", "  ", " ", " ", " ", " ", " ", "  ", " ", " ", " ", " ", " ", " " };
				String[] rtop = { "TOP", " ", " ", " ", " ", "  "," ", " "," ", " ", " ", "  ", " ", " ", " ", " "," ", " " };
				String[] rlast_close = { "Close", " ", " ", " ", " ", "  ", " ", " ", " ", " ", " ", "  ", " ", " ", " ", " ", " ", " " };

				String[] rindex = { " ", " ", "", " ", " ", "  "," ", " ", " ", " ", " ", "  ", " ", " ", " ", " ", " ", " " };
				// Titles for the ten index values, in the order the index group is read.
				String[] rindex_title = { "Index", "Var%", "Var", "High", "Low","Open", "Close", "Volume", "Capital ", "NO.Transaction", " ", "  ", " ", " ", " ", " ", " ", " " };

				// Runs to y+1, one past the last displayed row; that slot is filled but never
				// shown. Each missing value becomes two spaces.
				for (int z = 1; z <= y + 1; z++) {
					if (symbol.hasMoreTokens()) {
						rsymbol[z] = symbol.nextToken();
					} else {
						rsymbol[z] = "  ";
					}

					if (lastQTY.hasMoreTokens()) {
						rlastQTY[z] = lastQTY.nextToken();
					} else {
						rlastQTY[z] = "  ";
					}
					
					if (open_price.hasMoreTokens()) {
						ropen_price[z] = open_price.nextToken();
					} else {
						ropen_price[z] = "  ";
					}
					if (best_ask_price.hasMoreTokens()) {
						rbest_ask_price[z] = best_ask_price.nextToken();
					} else {
						rbest_ask_price[z] = "  ";
					}
					if (best_bid_price.hasMoreTokens()) {
						// Bid price and bid quantity values get two trailing spaces as padding.
						rbest_bid_price[z] = best_bid_price.nextToken()+"  ";
					} else {
						rbest_bid_price[z] = "  ";
					}
					if (best_ask_qty.hasMoreTokens()) {
						rbest_ask_qty[z] = best_ask_qty.nextToken();
					} else {
						rbest_ask_qty[z] = "  ";
					}
					if (best_bid_qty.hasMoreTokens()) {
						rbest_bid_qty[z] = best_bid_qty.nextToken()+"  ";
					} else {
						rbest_bid_qty[z] = "  ";
					}

					if (last_price.hasMoreTokens()) {
						rlast_price[z] = last_price.nextToken();
					} else {
						rlast_price[z] = "  ";
					}

					if (security_en.hasMoreTokens()) {
						rsecurity_en[z] = security_en.nextToken();
					} else {
						rsecurity_en[z] = "  ";
					}

					if (min.hasMoreTokens()) {
						rmin[z] = min.nextToken();
					} else {
						rmin[z] = "  ";
					}

					if (max.hasMoreTokens()) {
						rmax[z] = max.nextToken();
					} else {
						rmax[z] = "  ";
					}

					if (variation_percentage.hasMoreTokens()) {
						rvariation_percentage[z] = variation_percentage.nextToken();
					} else {
						rvariation_percentage[z] = "  ";
					}

					if (avg_price.hasMoreTokens()) {
						ravg_price[z] = avg_price.nextToken();
					} else {
						ravg_price[z] = "  ";
					}
					if (high.hasMoreTokens()) {
						rhigh[z] = high.nextToken();
					} else {
						rhigh[z] = "  ";
					}

					if (low.hasMoreTokens()) {
						rlow[z] = low.nextToken();
					} else {
						rlow[z] = "  ";
					}

					if (variation.hasMoreTokens()) {
						rvariation[z] = variation.nextToken();
					} else {
						rvariation[z] = "  ";
					}

					if (volume.hasMoreTokens()) {
						rvolume[z] = volume.nextToken();
					} else {
						rvolume[z] = "  ";
					}
					
					if (capital_traded.hasMoreTokens()) {
						rcapital_traded[z] = capital_traded.nextToken();
					} else {
						rcapital_traded[z] = "  ";
					}
					
					if (top.hasMoreTokens()) {
						rtop[z] = top.nextToken();
					} else {
						// A missing top value shows the row number instead, so row 3 reads 3.
						rtop[z] = Integer.toString(z);
					}
					
					if (last_close.hasMoreTokens()) {
						rlast_close[z] = last_close.nextToken();
					} else {
						rlast_close[z] = "  ";
					}

				}


				country_table = (TableLayout) findViewById(R.id.country_table);
				index_table = (TableLayout) findViewById(R.id.index_table);
				// Both tables are emptied before rebuilding; otherwise rows would pile up every
				// five seconds.
				index_table.removeAllViews();
				country_table.removeAllViews();
				// Takes the first ten index values, using '-' where the group runs short.
				for (int z=0;z<10;z++) {
					if (index.hasMoreTokens()) {
						rindex[z] = index.nextToken();
					} else {
						rindex[z] = "-";
					}
				}

				TextView index_value[] = new TextView[10];
				TextView index_header[] = new TextView[10];
				TableRow row_index_value = new TableRow(WatchScreen.this);
				TableRow row_index_title = new TableRow(WatchScreen.this);
				
				for (int z=0;z<10;z++) {
					index_header[z] = new TextView(WatchScreen.this);
					index_header[z].setText(rindex_title[z]);
					index_header[z].setTextColor(Color.WHITE);
					// Index text is 3 sp below text_size while that stays positive; at 3 or below
					// the full size is used.
					if (text_size>3) {
						index_header[z].setTextSize(text_size-3);
					} else {
						index_header[z].setTextSize(text_size);	
					}
					index_header[z].setGravity(Gravity.CENTER);
					row_index_title.addView(index_header[z]);
				}

				for (int z=0;z<10;z++) {
					index_value[z] = new TextView(WatchScreen.this);
					index_value[z].setText(rindex[z]);
					index_value[z].setTextColor(Color.WHITE);
					if (text_size>3) {
						index_value[z].setTextSize(text_size-3);
					} else {
						index_value[z].setTextSize(text_size);	
					}
					// Only the second value, under the Var% title, is coloured by sign: red for
					// '-', orange for exactly 0.00, green otherwise.
					if (z==1) {
						if (containsChar(rindex[z], '-')) {
							index_value[z].setTextColor(Color.RED);
							} else if (rindex[z].contentEquals("0.00")) {
								index_value[z].setTextColor(Color.rgb(255, 128, 0));
								} else {
									index_value[z].setTextColor(Color.GREEN);
									}
					}
					
					index_value[z].setGravity(Gravity.CENTER);
					row_index_value.addView(index_value[z]);
				}
				// The title row goes in at position 0 and the value row at position 1.
				row_index_title.setBackgroundColor(Color.rgb(0, 51, 102));
				row_index_value.setBackgroundColor(Color.rgb(64,64,64));
				index_table.addView(row_index_title, 0);
				index_table.addView(row_index_value, 1);

				// Row 0 is the header and rows 1 to y the securities, so every per-column array
				// has y+1 cells.
				TableRow row[] = new TableRow[y + 1];
				TextView[] rsymbol_col = new TextView[y + 1];
				final TextView[] rlastQTY_col = new TextView[y + 1];
				TextView[] ropen_price_col = new TextView[y + 1];
				TextView[] rbest_ask_price_col = new TextView[y + 1];
				TextView[] rbest_bid_price_col = new TextView[y + 1];
				TextView[] rlast_price_col = new TextView[y + 1];
				TextView[] rsecurity_en_col = new TextView[y + 1];
				TextView[] rbest_ask_qty_col = new TextView[y + 1];
				TextView[] rmin_col = new TextView[y + 1];
				TextView[] rmax_col = new TextView[y + 1];
				TextView[] rvariation_percentage_col = new TextView[y + 1];
				TextView[] rlast_close_col = new TextView[y + 1];
				TextView[] rhigh_col = new TextView[y + 1];
				TextView[] rlow_col = new TextView[y + 1];
				TextView[] ravg_price_col = new TextView[y + 1];
				TextView[] rvariation_col = new TextView[y + 1];
				TextView[] rvolume_col = new TextView[y + 1];
				TextView[] rbest_bid_qty_col = new TextView[y + 1];
				
				TextView[] rcapital_traded_col = new TextView[y + 1];
				TextView[] rtop_col = new TextView[y + 1];

				for (int z = 0; z < y + 1; z++) {
					row[z] = new TableRow(WatchScreen.this);
				}

				for (int z = 0; z < y + 1; z++) {
					rsymbol_col[z] = new TextView(WatchScreen.this);
					rlastQTY_col[z] = new TextView(WatchScreen.this);
					ropen_price_col[z] = new TextView(WatchScreen.this);
					rbest_ask_price_col[z] = new TextView(WatchScreen.this);
					rbest_bid_price_col[z] = new TextView(WatchScreen.this);
					rlast_price_col[z] = new TextView(WatchScreen.this);
					rsecurity_en_col[z] = new TextView(WatchScreen.this);
					rbest_ask_qty_col[z] = new TextView(WatchScreen.this);
					rmin_col[z] = new TextView(WatchScreen.this);
					rmax_col[z] = new TextView(WatchScreen.this);
					rvariation_percentage_col[z] = new TextView(WatchScreen.this);
					rlast_close_col[z] = new TextView(WatchScreen.this);
					rhigh_col[z] = new TextView(WatchScreen.this);
					rlow_col[z] = new TextView(WatchScreen.this);
					ravg_price_col[z] = new TextView(WatchScreen.this);
					rvariation_col[z] = new TextView(WatchScreen.this);
					rvolume_col[z] = new TextView(WatchScreen.this);
					rbest_bid_qty_col[z] = new TextView(WatchScreen.this);
					rcapital_traded_col[z] = new TextView(WatchScreen.this);
					rtop_col[z] = new TextView(WatchScreen.this);
					
				}

				rsymbol_col[0].setText(rsymbol[0]);
				rlastQTY_col[0].setText(rlastQTY[0]);
				ropen_price_col[0].setText(ropen_price[0]);
				rbest_ask_price_col[0].setText(rbest_ask_price[0]);
				rlast_close_col[0].setText(rlast_close[0]);
				rbest_bid_price_col[0].setText(rbest_bid_price[0]);
				rlast_price_col[0].setText(rlast_price[0]);
				rsecurity_en_col[0].setText(rsecurity_en[0]);
				rbest_ask_qty_col[0].setText(rbest_ask_qty[0]);
				rmin_col[0].setText(rmin[0]);
				rmax_col[0].setText(rmax[0]);
				rvariation_percentage_col[0].setText(rvariation_percentage[0]);
				rhigh_col[0].setText(rhigh[0]);
				rlow_col[0].setText(rlow[0]);
				ravg_price_col[0].setText(ravg_price[0]);
				rvariation_col[0].setText(rvariation[0]);
				rvolume_col[0].setText(rvolume[0]);
				rbest_bid_qty_col[0].setText(rbest_bid_qty[0]);
				rcapital_traded_col[0].setText(rcapital_traded[0]);
				rtop_col[0].setText(rtop[0]);

				rsymbol_col[0].setTextColor(Color.WHITE);
				rlastQTY_col[0].setTextColor(Color.WHITE);
				ropen_price_col[0].setTextColor(Color.WHITE);
				rbest_ask_price_col[0].setTextColor(Color.WHITE);
				rbest_bid_price_col[0].setTextColor(Color.WHITE);
				rlast_price_col[0].setTextColor(Color.WHITE);
				rsecurity_en_col[0].setTextColor(Color.WHITE);
				rbest_ask_qty_col[0].setTextColor(Color.WHITE);
				rmin_col[0].setTextColor(Color.WHITE);
				rmax_col[0].setTextColor(Color.WHITE);
				rvariation_percentage_col[0].setTextColor(Color.WHITE);
				rlast_close_col[0].setTextColor(Color.WHITE);
				rhigh_col[0].setTextColor(Color.WHITE);
				rlow_col[0].setTextColor(Color.WHITE);
				ravg_price_col[0].setTextColor(Color.WHITE);
				rvariation_col[0].setTextColor(Color.WHITE);
				rvolume_col[0].setTextColor(Color.WHITE);
				rbest_bid_qty_col[0].setTextColor(Color.WHITE);
				rcapital_traded_col[0].setTextColor(Color.WHITE);
				rtop_col[0].setTextColor(Color.WHITE);
				
				// Header cells use text_size-2 and a fixed width of 7 px per size unit, e.g. 77 px
				// at 13; data cells get no fixed width.
				int text_size2 = text_size-2;
				rsymbol_col[0].setTextSize(text_size2);
				rlastQTY_col[0].setTextSize(text_size2);
				ropen_price_col[0].setTextSize(text_size2);
				rbest_ask_price_col[0].setTextSize(text_size2);
				rbest_bid_price_col[0].setTextSize(text_size2);
				rlast_price_col[0].setTextSize(text_size2);
				rsecurity_en_col[0].setTextSize(text_size2);
				rbest_ask_qty_col[0].setTextSize(text_size2);
				rmin_col[0].setTextSize(text_size2);
				rmax_col[0].setTextSize(text_size2);
				rvariation_percentage_col[0].setTextSize(text_size2);
				rhigh_col[0].setTextSize(text_size2);
				rlow_col[0].setTextSize(text_size2);
				ravg_price_col[0].setTextSize(text_size2);
				rvariation_col[0].setTextSize(text_size2);
				rvolume_col[0].setTextSize(text_size2);
				rlast_close_col[0].setTextSize(text_size2);
				rbest_bid_qty_col[0].setTextSize(text_size2);
				rcapital_traded_col[0].setTextSize(text_size2);
				rtop_col[0].setTextSize(text_size2);
				
				rsymbol_col[0].setGravity(Gravity.LEFT);
				rlastQTY_col[0].setGravity(Gravity.CENTER);
				ropen_price_col[0].setGravity(Gravity.CENTER);
				rbest_ask_price_col[0].setGravity(Gravity.CENTER);
				rbest_bid_price_col[0].setGravity(Gravity.CENTER);
				rlast_price_col[0].setGravity(Gravity.CENTER);
				rsecurity_en_col[0].setGravity(Gravity.CENTER);
				rbest_ask_qty_col[0].setGravity(Gravity.CENTER);
				rmin_col[0].setGravity(Gravity.CENTER);
				rmax_col[0].setGravity(Gravity.CENTER);
				rvariation_percentage_col[0].setGravity(Gravity.CENTER);
				rhigh_col[0].setGravity(Gravity.CENTER);
				rlow_col[0].setGravity(Gravity.CENTER);
				ravg_price_col[0].setGravity(Gravity.CENTER);
				rvariation_col[0].setGravity(Gravity.CENTER);
				rvolume_col[0].setGravity(Gravity.CENTER);
				rlast_close_col[0].setGravity(Gravity.CENTER);
				rbest_bid_qty_col[0].setGravity(Gravity.CENTER);
				rcapital_traded_col[0].setGravity(Gravity.CENTER);
				rtop_col[0].setGravity(Gravity.CENTER);
				
				rsymbol_col[0].setWidth(text_size2*7);
				rlastQTY_col[0].setWidth(text_size2*7);
				ropen_price_col[0].setWidth(text_size2*7);
				rbest_ask_price_col[0].setWidth(text_size2*7);
				rbest_bid_price_col[0].setWidth(text_size2*7);
				rlast_price_col[0].setWidth(text_size2*7);
				rsecurity_en_col[0].setWidth(text_size2*7);
				rbest_ask_qty_col[0].setWidth(text_size2*7);
				rmin_col[0].setWidth(text_size2*7);
				rmax_col[0].setWidth(text_size2*7);
				rvariation_percentage_col[0].setWidth(text_size2*7);
				rhigh_col[0].setWidth(text_size2*7);
				rlow_col[0].setWidth(text_size2*7);
				ravg_price_col[0].setWidth(text_size2*7);
				rvariation_col[0].setWidth(text_size2*7);
				rvolume_col[0].setWidth(text_size2*7);
				rlast_close_col[0].setWidth(text_size2*7);
				rbest_bid_qty_col[0].setWidth(text_size2*7);
				rcapital_traded_col[0].setWidth(text_size2*7);
				rtop_col[0].setWidth(text_size2*7);
				
				// Columns are added only when their flag is 1, always in this order; the data rows
				// use the same flags and order, so cells line up under their headers.
				if (col[0]== 1) {
					row[0].addView(rsymbol_col[0]);
				} 
				if (col[1]== 1) {
					row[0].addView(rsecurity_en_col[0]);
				} 
				if (col[2]== 1) {
					row[0].addView(rlast_close_col[0]);
				} 
				if (col[3]== 1) {
					row[0].addView(ropen_price_col[0]);
				} 
				if (col[4]== 1) {
					row[0].addView(rbest_bid_qty_col[0]);
				} 
				if (col[5]== 1) {
					row[0].addView(rbest_bid_price_col[0]);
				} 
				if (col[6]== 1) {
					row[0].addView(rbest_ask_price_col[0]);
				} 
				if (col[7]== 1) {
					row[0].addView(rbest_ask_qty_col[0]);
				} 
				if (col[8]== 1) {
					row[0].addView(rhigh_col[0]);
				} 
				if (col[9]== 1) {
					row[0].addView(rlow_col[0]);
				} 
				if (col[10]== 1) {
					row[0].addView(rlast_price_col[0]);
				} 
				if (col[11]== 1) {
					row[0].addView(rlastQTY_col[0]);
				} 
				if (col[12]== 1) {
					row[0].addView(rmin_col[0]);
				} 
				if (col[13]== 1) {
					row[0].addView(rmax_col[0]);
				} 
				if (col[14]== 1) {
					row[0].addView(ravg_price_col[0]);
				} 
				if (col[15]== 1) {
					row[0].addView(rvariation_col[0]);
				} 
				if (col[16]== 1) {
					row[0].addView(rvariation_percentage_col[0]);
				} 
				if (col[17]== 1) {
					row[0].addView(rvolume_col[0]);
				} 
				if (col[18]== 1) {
					row[0].addView(rcapital_traded_col[0]);
				} 
				if (col[19]== 1) {
					row[0].addView(rtop_col[0]);
				} 


				row[0].setBackgroundColor(Color.BLACK);
				// The header row goes in at index 0, ahead of the data rows.
				country_table.addView(row[0], 0);

				// Data rows: symbol and last price bold, bid and ask prices cyan, bid and ask
				// quantities pale yellow, everything else white.
				for (int z = 1; z < y + 1; z++) {					
					rsymbol_col[z].setTextColor(Color.WHITE);
					rsymbol_col[z].setTypeface(null, Typeface.BOLD);
					rlast_price_col[z].setTypeface(null, Typeface.BOLD);
					rlastQTY_col[z].setTextColor(Color.WHITE);
					ropen_price_col[z].setTextColor(Color.WHITE);
					rbest_ask_price_col[z].setTextColor(Color.CYAN);
					rbest_bid_price_col[z].setTextColor(Color.CYAN);
					rsecurity_en_col[z].setTextColor(Color.WHITE);
					rbest_ask_qty_col[z].setTextColor(Color.rgb(255, 255, 102));
					rmin_col[z].setTextColor(Color.WHITE);
					rmax_col[z].setTextColor(Color.WHITE);
					rlast_close_col[z].setTextColor(Color.WHITE);
					rhigh_col[z].setTextColor(Color.WHITE);
					rlow_col[z].setTextColor(Color.WHITE);
					ravg_price_col[z].setTextColor(Color.WHITE);
					rvariation_col[z].setTextColor(Color.WHITE);
					rvolume_col[z].setTextColor(Color.WHITE);
					rbest_bid_qty_col[z].setTextColor(Color.rgb(255, 255, 102));
					rcapital_traded_col[z].setTextColor(Color.WHITE);
					rtop_col[z].setTextColor(Color.WHITE);
					
					rsymbol_col[z].setText(rsymbol[z]);
					rlastQTY_col[z].setText(rlastQTY[z]);
					ropen_price_col[z].setText(ropen_price[z]);
					rbest_ask_price_col[z].setText(rbest_ask_price[z]);
					rbest_bid_price_col[z].setText(rbest_bid_price[z]);
					rlast_price_col[z].setText(rlast_price[z]);
					rsecurity_en_col[z].setText(rsecurity_en[z]);
					rbest_ask_qty_col[z].setText(rbest_ask_qty[z]);
					rmin_col[z].setText(rmin[z]);
					rmax_col[z].setText(rmax[z]);
					rvariation_percentage_col[z].setText(rvariation_percentage[z]);
					rhigh_col[z].setText(rhigh[z]);
					rlow_col[z].setText(rlow[z]);
					ravg_price_col[z].setText(ravg_price[z]);
					rvariation_col[z].setText(rvariation[z]);
					rvolume_col[z].setText(rvolume[z]);
					rlast_close_col[z].setText(rlast_close[z]);
					rbest_bid_qty_col[z].setText(rbest_bid_qty[z]);
					rcapital_traded_col[z].setText(rcapital_traded[z]);
					rtop_col[z].setText(rtop[z]);
					
					// Var% and last price share the colour chosen from the Var% sign.
					if (containsChar(rvariation_percentage[z], '-')) {
						rvariation_percentage_col[z].setTextColor((Color.RED));
						rlast_price_col[z].setTextColor((Color.RED));
					} else if (rvariation_percentage[z].contentEquals("0.00")) {
						rvariation_percentage_col[z].setTextColor(Color.rgb(255, 128, 0));
						rlast_price_col[z].setTextColor(Color.rgb(255, 128, 0));
					} else {
						rvariation_percentage_col[z].setTextColor((Color.GREEN));
						rlast_price_col[z].setTextColor((Color.GREEN));
					}

					rsymbol_col[z].setTextSize(text_size);
					rlastQTY_col[z].setTextSize(text_size);
					ropen_price_col[z].setTextSize(text_size);
					rbest_ask_price_col[z].setTextSize(text_size);
					rbest_bid_price_col[z].setTextSize(text_size);
					rlast_price_col[z].setTextSize(text_size);
					rsecurity_en_col[z].setTextSize(text_size);
					rbest_ask_qty_col[z].setTextSize(text_size);
					rmin_col[z].setTextSize(text_size);
					rmax_col[z].setTextSize(text_size);
					rvariation_percentage_col[z].setTextSize(text_size);
					rhigh_col[z].setTextSize(text_size);
					rlow_col[z].setTextSize(text_size);
					ravg_price_col[z].setTextSize(text_size);
					rvariation_col[z].setTextSize(text_size);
					rvolume_col[z].setTextSize(text_size);
					rlast_close_col[z].setTextSize(text_size);
					rbest_bid_qty_col[z].setTextSize(text_size);
					rcapital_traded_col[z].setTextSize(text_size);
					rtop_col[z].setTextSize(text_size);
					
					rsymbol_col[z].setGravity(Gravity.LEFT);
					rlastQTY_col[z].setGravity(Gravity.CENTER);
					ropen_price_col[z].setGravity(Gravity.CENTER);
					rbest_ask_price_col[z].setGravity(Gravity.CENTER);
					rbest_bid_price_col[z].setGravity(Gravity.CENTER);
					rlast_price_col[z].setGravity(Gravity.CENTER);
					rsecurity_en_col[z].setGravity(Gravity.LEFT);
					rbest_ask_qty_col[z].setGravity(Gravity.CENTER);
					rmin_col[z].setGravity(Gravity.CENTER);
					rmax_col[z].setGravity(Gravity.CENTER);
					rvariation_percentage_col[z].setGravity(Gravity.CENTER);
					rhigh_col[z].setGravity(Gravity.CENTER);
					rlow_col[z].setGravity(Gravity.CENTER);
					ravg_price_col[z].setGravity(Gravity.CENTER);
					rvariation_col[z].setGravity(Gravity.CENTER);
					rvolume_col[z].setGravity(Gravity.CENTER);
					rlast_close_col[z].setGravity(Gravity.CENTER);
					rbest_bid_qty_col[z].setGravity(Gravity.CENTER);
					rcapital_traded_col[z].setGravity(Gravity.CENTER);
					rtop_col[z].setGravity(Gravity.CENTER);

					
					// The underline shows that the symbol can be tapped.
					rsymbol_col[z].setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
					// Starts the depth download, then builds and shows the dialog in the same
					// call. The task's onPostExecute runs later on this main thread, so
					// dialoglayout_depth and builder already refer to this dialog when it fills
					// the table. The request uses MainActivity.message1 and message2 for user_name
					// and password, not this class's fields.
					rsymbol_col[z].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// clicking a symbol opens its market depth dialog
							final TextView symbol_text = (TextView) v;
							
							String stringUrl = "http://quotes.example/android/depth_android.php?"
												+ "user_name=" + Uri.encode(MainActivity.message1)
												+ "&password=" + Uri.encode(MainActivity.message2)
												+ "&symbol=" + Uri.encode(symbol_text.getText().toString())
												+ "&x=" + Math.random();
							
							new DownloadWebpageText_depth().execute(stringUrl);

							LayoutInflater inflater = getLayoutInflater();
							dialoglayout_depth = inflater.inflate(R.layout.market_depth, null);
							builder = new AlertDialog.Builder(WatchScreen.this);
							builder.setView(dialoglayout_depth);
							builder.setMessage(symbol_text.getText())
									.setCancelable(false)
									.setPositiveButton("OK",new DialogInterface.OnClickListener() {
												// OK only dismisses the dialog.
												public void onClick(DialogInterface dialog,int id) {
																		
												}
											});
							AlertDialog alert = builder.create();
							alert.show();
						}
					});

					if (col[0]== 1) {
						row[z].addView(rsymbol_col[z]);
					}
					
					if (col[1]== 1) {
						row[z].addView(rsecurity_en_col[z]);
					}
					if (col[2]== 1) {
						row[z].addView(rlast_close_col[z]);
					}
					if (col[3]== 1) {
						row[z].addView(ropen_price_col[z]);
					}
					if (col[4]== 1) {
						row[z].addView(rbest_bid_qty_col[z]);
					}
					if (col[5]== 1) {
						row[z].addView(rbest_bid_price_col[z]);
					}
					if (col[6]== 1) {
						row[z].addView(rbest_ask_price_col[z]);
					}
					if (col[7]== 1) {
						row[z].addView(rbest_ask_qty_col[z]);
					}
					if (col[8]== 1) {
						row[z].addView(rhigh_col[z]);
					}
					if (col[9]== 1) {
						row[z].addView(rlow_col[z]);
					}
					if (col[10]== 1) {
						row[z].addView(rlast_price_col[z]);
					}
					if (col[11]== 1) {
						row[z].addView(rlastQTY_col[z]);
					}
					if (col[12]== 1) {
						row[z].addView(rmin_col[z]);
					}
					if (col[13]== 1) {
						row[z].addView(rmax_col[z]);
					}
					if (col[14]== 1) {
						row[z].addView(ravg_price_col[z]);
					}
					if (col[15]== 1) {
						row[z].addView(rvariation_col[z]);
					}
					if (col[16]== 1) {
						row[z].addView(rvariation_percentage_col[z]);
					}
					if (col[17]== 1) {
						row[z].addView(rvolume_col[z]);
					}
					if (col[18]== 1) {
						row[z].addView(rcapital_traded_col[z]);
					}
					if (col[19]== 1) {
						row[z].addView(rtop_col[z]);
					}
					// Rows alternate the two theme colours: even rows use red1/green1/blue1 and
					// odd rows red2/green2/blue2, so the first security row, 1, gets the second
					// colour.
					if (z% 2 == 0) {
						row[z].setBackgroundColor(Color.rgb(red1, green1, blue1));
					} else {
						row[z].setBackgroundColor(Color.rgb(red2, green2, blue2));
					}
					
					country_table.addView(row[z], z);

				}

			} catch (Exception e) {
				// Any exception in parsing or building ends the rebuild where it occurred and
				// marks the status red.
				conn_field = (TextView) findViewById(R.id.textView1);
				conn_field.setBackgroundColor(Color.RED);
			}
			
			
			try {
				// timer_cdd_counter counts refreshes. Once it passes timer_cdd, the circulars are
				// fetched again and timer_cdd drops to 0 until a parsed response sets it to the
				// document count. Starting from 2 and 3 the first refresh fetches at once; with 10
				// documents the next fetch comes when the counter reaches 11, ten refreshes later.
				// A failed parse leaves the limit at 0, so the next refresh tries again.
				timer_cdd_counter++;
				if (timer_cdd_counter > timer_cdd && col[21] != 0) {
					timer_cdd_counter = 1;
					timer_cdd = 0;
					handler3.sendEmptyMessage(0);
				}
				
				// The circulars window advances one document per refresh, whether or not a new
				// list was fetched.
				if (col[21] != 0) {
					update_cdd_ticker();
				}
			} catch (Exception e) {
				conn_field = (TextView) findViewById(R.id.textView1);
				conn_field.setBackgroundColor(Color.RED);					
			}			
			
			
		}

		
		/**
		 * Runs on a worker thread. An IOException is returned as its text, which then goes through
		 * the same parsing as a real response.
		 */
		@Override
		protected String doInBackground(String... params) {
			try {
				return downloadUrl(params[0]);
			} catch (IOException e) {
				return e.toString();
			}
		}

		/**
		 * GET with a 15 s connect and 10 s read timeout. It reads at most len = 5000 characters
		 * and closes the stream even when reading throws.
		 */
		private String downloadUrl(String myurl) throws IOException {
			InputStream is = null;
			int len = 5000;

			try {
				URL url = new URL(myurl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				// Starts the query
				conn.connect();
				is = conn.getInputStream();

				// Convert the InputStream into a string
				String contentAsString = readIt(is, len);
				return contentAsString;
			} finally {
				if (is != null) {
					is.close();
				}
			}

		}

		/**
		 * Loops because one read may return fewer characters than asked; it stops when len
		 * characters are in or the stream ends. The String is made from the entire buffer.
		 */
		public String readIt(InputStream stream, int len) throws IOException,UnsupportedEncodingException {
			Reader reader = null;
			reader = new InputStreamReader(stream, "UTF-8");
			char[] buffer = new char[len];
			int count = 0, read;
			while (count < len && (read = reader.read(buffer, count, len - count)) != -1)
				count += read;
			return new String(buffer);
		}
	}

	/**
	 * Fetches the circulars list: two ':'-separated groups, document names then ids, each
	 * ','-separated. On success it replaces the shared arrays, sets row_num_cdd and timer_cdd to
	 * the document count and redraws the ticker. A failure before the arrays are replaced keeps
	 * the old list; any exception turns the status cyan.
	 */
	private class DownloadWebpageText_cdd extends AsyncTask<String, String, String> {
		int row_num=0;
		
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String result) {
			try {
				StringTokenizer tokens = new StringTokenizer(result, ":");
				StringTokenizer document_name = new StringTokenizer(tokens.nextToken(),",");
				StringTokenizer object_id = new StringTokenizer(tokens.nextToken(),",");
				// The name group sets the count; ids missing from the second group become two
				// spaces, which later fail parseInt in update_cdd_ticker.
				row_num = document_name.countTokens();
				document_name_col = new String[row_num];
				object_id_col = new String[row_num];
				row_num_cdd = row_num;
				timer_cdd = row_num;
				for (int y = 0; y < row_num; y++) {
					if (document_name.hasMoreTokens()) {
						document_name_col[y] = document_name.nextToken();
					} else {
						document_name_col[y] = "  ";
					}

					if (object_id.hasMoreTokens()) {
						object_id_col[y] = object_id.nextToken();
					} else {
						object_id_col[y] = "  ";
					}
				}
				
				// White marks a circulars list parsed and shown.
				TextView conn_field = (TextView) findViewById(R.id.textView1);
				conn_field.setBackgroundColor(Color.WHITE);
				update_cdd_ticker();
			} catch (Exception e) {
				TextView conn_field = (TextView) findViewById(R.id.textView1);
				conn_field.setBackgroundColor(Color.CYAN);
			}
		}		
		
		/**
		 * Worker-thread fetch; as with the main feed, errors come back as text.
		 */
		@Override
		protected String doInBackground(String... params) {
			try {
				return downloadUrl(params[0]);
			} catch (IOException e) {
				return e.toString();
			}
		}

		/**
		 * Same GET, timeouts and 5000-character limit as the main feed.
		 */
		private String downloadUrl(String myurl) throws IOException {
			InputStream is = null;
			int len = 5000;

			try {
				URL url = new URL(myurl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				// Starts the query
				conn.connect();
				is = conn.getInputStream();

				// Convert the InputStream into a string
				String contentAsString = readIt(is, len);
				return contentAsString;
			} finally {
				if (is != null) {
					is.close();
				}
			}

		}

		/**
		 * Reads until the buffer is full or the stream ends.
		 */
		public String readIt(InputStream stream, int len) throws IOException,UnsupportedEncodingException {
			Reader reader = null;
			reader = new InputStreamReader(stream, "UTF-8");
			char[] buffer = new char[len];
			int count = 0, read;
			while (count < len && (read = reader.read(buffer, count, len - count)) != -1)
				count += read;
			return new String(buffer);
		}
	}
	
	/**
	 * Fills the market depth dialog opened by a symbol tap: six rows of bid and ask prices,
	 * quantities and order counts, plus a price line graph when intraday points are present. Row 0
	 * holds the headers and rows 1 to 5 the five price levels.
	 */
	private class DownloadWebpageText_depth extends AsyncTask<String, String, String> {
		String[] ask_col, ask_qty_col, ask_orders_col, bid_col, bid_qty_col, bid_orders_col,
				intratime_col, qty_col,price_col,capital_col;

		TextView[] ask_TextView, ask_qty_TextView, ask_orders_TextView,
				bid_TextView, bid_qty_TextView, bid_orders_TextView;
		
		/**
		 * row_num is one header row plus five levels; row_num_intaday is set from the response.
		 */
		int row_num = 6, row_num_intaday = 0;
		TableLayout market_table;
		LinearLayout graph;
		
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String result) {
			// Groups are '@'-separated. The six depth groups are required, and with fewer the
			// dialog keeps its table unfilled; the time, quantity, price and capital groups are
			// optional and fall back to empty tokenizers.
			StringTokenizer tokens = new StringTokenizer(result, "@");
			if (tokens.countTokens() < 6)
				return;
			
			StringTokenizer ask = new StringTokenizer(tokens.nextToken(), ",");
			StringTokenizer ask_qty = new StringTokenizer(tokens.nextToken(),",");
			StringTokenizer ask_orders = new StringTokenizer(tokens.nextToken(),",");
			StringTokenizer bid = new StringTokenizer(tokens.nextToken(), ",");
			StringTokenizer bid_qty = new StringTokenizer(tokens.nextToken(), ",");
			StringTokenizer bid_orders = new StringTokenizer(tokens.nextToken(),",");
			
			StringTokenizer intratime,qty,price,capital;
			if (tokens.hasMoreTokens()) {
				intratime = new StringTokenizer(tokens.nextToken(), ",");
			} else {
				intratime = new StringTokenizer("", ",");
			}
			if (tokens.hasMoreTokens()) {
				qty = new StringTokenizer(tokens.nextToken(),",");
			} else {
				qty = new StringTokenizer("",",");
			}
			if (tokens.hasMoreTokens()) {
				price = new StringTokenizer(tokens.nextToken(), ",");
			} else {
				price = new StringTokenizer("", ",");
			}
			if (tokens.hasMoreTokens()) {
				capital = new StringTokenizer(tokens.nextToken(), ",");
			} else {
				capital = new StringTokenizer("", ",");
			}

			ask_col = new String[row_num];
			ask_qty_col = new String[row_num];
			ask_orders_col = new String[row_num];
			bid_col = new String[row_num];
			bid_qty_col = new String[row_num];
			bid_orders_col = new String[row_num];
			
			// The time group sets the number of intraday points; shorter groups are padded with
			// two spaces.
			row_num_intaday = intratime.countTokens();
			intratime_col = new String[row_num_intaday];
			qty_col = new String[row_num_intaday];
			price_col = new String[row_num_intaday];
			capital_col = new String[row_num_intaday];
			
			ask_col[0] = "Ask";
			ask_qty_col[0] = "QTY";
			ask_orders_col[0] = "NO";
			bid_col[0] = "Bid";
			bid_qty_col[0] = "QTY";
			bid_orders_col[0] = "NO";
			
			// Up to five levels per side; a side with fewer values shows blanks.
			for (int y = 1; y < row_num; y++) {
				if (ask.hasMoreTokens()) {
					ask_col[y] = ask.nextToken();
				} else {
					ask_col[y] = "  ";
				}
				if (ask_qty.hasMoreTokens()) {
					ask_qty_col[y] = ask_qty.nextToken();
				} else {
					ask_qty_col[y] = "  ";
				}
				if (ask_orders.hasMoreTokens()) {
					ask_orders_col[y] = ask_orders.nextToken();
				} else {
					ask_orders_col[y] = "  ";
				}
				
				if (bid.hasMoreTokens()) {
					bid_col[y] = bid.nextToken();
				} else {
					bid_col[y] = "  ";
				}
				if (bid_qty.hasMoreTokens()) {
					bid_qty_col[y] = bid_qty.nextToken();
				} else {
					bid_qty_col[y] = "  ";
				}
				if (bid_orders.hasMoreTokens()) {
					bid_orders_col[y] = bid_orders.nextToken();
				} else {
					bid_orders_col[y] = "  ";
				}
				
			}
			
			for (int y=0;y<row_num_intaday;y++) {
				if (intratime.hasMoreTokens()) {
					intratime_col[y] = intratime.nextToken();
				} else {
					intratime_col[y] = "  ";
				}
				if (qty.hasMoreTokens()) {
					qty_col[y] = qty.nextToken();
				} else {
					qty_col[y] = "  ";
				}
				if (price.hasMoreTokens()) {
					price_col[y] = price.nextToken();
				} else {
					price_col[y] = "  ";
				}
				if (capital.hasMoreTokens()) {
					capital_col[y] = capital.nextToken();
				} else {
					capital_col[y] = "  ";
				}
			}
			
			// Looks up the table inside the dialog built by the click handler, so this has to run
			// after that handler has set dialoglayout_depth.
			market_table = (TableLayout) dialoglayout_depth.findViewById(R.id.depth_table);
			market_table.removeAllViews();
			
			TableRow row[] = new TableRow[row_num];
			for (int z = 0; z < row_num; z++) {
				row[z] = new TableRow(WatchScreen.this);
			}
			ask_TextView = new TextView[row_num];
			ask_qty_TextView = new TextView[row_num];
			ask_orders_TextView = new TextView[row_num];
			bid_TextView = new TextView[row_num];
			bid_qty_TextView = new TextView[row_num];
			bid_orders_TextView = new TextView[row_num];
			
			for (int y = 0; y < row_num; y++) {
				row[y] = new TableRow(WatchScreen.this);
				ask_TextView[y] = new TextView(WatchScreen.this);
				ask_qty_TextView[y] = new TextView(WatchScreen.this);
				ask_orders_TextView[y] = new TextView(WatchScreen.this);
				bid_TextView[y] = new TextView(WatchScreen.this);
				bid_qty_TextView[y] = new TextView(WatchScreen.this);
				bid_orders_TextView[y] = new TextView(WatchScreen.this);
				
				ask_TextView[y].setTextColor(Color.WHITE);
				ask_qty_TextView[y].setTextColor(Color.WHITE);
				ask_orders_TextView[y].setTextColor(Color.WHITE);
				bid_TextView[y].setTextColor(Color.WHITE);
				bid_qty_TextView[y].setTextColor(Color.WHITE);
				bid_orders_TextView[y].setTextColor(Color.WHITE);
				
				ask_TextView[y].setText(ask_col[y]);
				ask_qty_TextView[y].setText(ask_qty_col[y]);
				ask_orders_TextView[y].setText(ask_orders_col[y]);
				bid_TextView[y].setText(bid_col[y]);
				bid_qty_TextView[y].setText(bid_qty_col[y]);
				bid_orders_TextView[y].setText(bid_orders_col[y]);
				
				// Text never goes below 3 sp, however far text_size has been reduced.
				if (text_size<3) {
					ask_TextView[y].setTextSize(3);
					ask_qty_TextView[y].setTextSize(3);
					ask_orders_TextView[y].setTextSize(3);
					bid_TextView[y].setTextSize(3);
					bid_qty_TextView[y].setTextSize(3);
					bid_orders_TextView[y].setTextSize(3);
				} else {
					ask_TextView[y].setTextSize(text_size);
					ask_qty_TextView[y].setTextSize(text_size);
					ask_orders_TextView[y].setTextSize(text_size);
					bid_TextView[y].setTextSize(text_size);
					bid_qty_TextView[y].setTextSize(text_size);
					bid_orders_TextView[y].setTextSize(text_size);
				}
				
				ask_TextView[y].setGravity(Gravity.CENTER);
				ask_qty_TextView[y].setGravity(Gravity.CENTER);
				ask_orders_TextView[y].setGravity(Gravity.CENTER);
				bid_TextView[y].setGravity(Gravity.CENTER);
				bid_qty_TextView[y].setGravity(Gravity.CENTER);
				bid_orders_TextView[y].setGravity(Gravity.CENTER);
				
				
				// Wider cells on Ice Cream Sandwich and later: 9 px per size unit, e.g. 117 px at
				// 13, against 39 px on older versions.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					ask_TextView[y].setWidth(text_size*9);
					ask_qty_TextView[y].setWidth(text_size*9);
					ask_orders_TextView[y].setWidth(text_size*9);
					bid_TextView[y].setWidth(text_size*9);
					bid_qty_TextView[y].setWidth(text_size*9);
					bid_orders_TextView[y].setWidth(text_size*9);
				} else {
					ask_TextView[y].setWidth(text_size*3);
					ask_qty_TextView[y].setWidth(text_size*3);
					ask_orders_TextView[y].setWidth(text_size*3);
					bid_TextView[y].setWidth(text_size*3);
					bid_qty_TextView[y].setWidth(text_size*3);
					bid_orders_TextView[y].setWidth(text_size*3);
				}
				
				// The bid side is mirrored so prices meet in the middle: orders, quantity, bid,
				// then ask, quantity, orders.
				row[y].addView(bid_orders_TextView[y]);
				row[y].addView(bid_qty_TextView[y]);
				row[y].addView(bid_TextView[y]);
				row[y].addView(ask_TextView[y]);
				row[y].addView(ask_qty_TextView[y]);
				row[y].addView(ask_orders_TextView[y]);
				
				// Same alternating theme colours as the quote table; here header row 0 takes the
				// first colour.
				if (y% 2 == 0) {
					row[y].setBackgroundColor(Color.rgb(red1, green1, blue1));
				} else {
					row[y].setBackgroundColor(Color.rgb(red2, green2, blue2));
				}
				
				market_table.addView(row[y], y);
			}
			
			
			// The graph needs at least two points and Ice Cream Sandwich or later.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && row_num_intaday>1) {
			     try {
			    	graph = (LinearLayout) dialoglayout_depth.findViewById(R.id.ll_country2);
					ViewGroup.LayoutParams params = graph.getLayoutParams();
					// Graph area sized from text_size: 130 by 650 px at 13.
					params.height = text_size*10;
					params.width = text_size*50;
					
					
					// Created with the dialog builder's context.
					LineGraphView graphView = new LineGraphView(builder.getContext() , "Intraday Graph");
			        graphView.setBackgroundColor(Color.BLACK);
			        graphView.setScrollable(true);
			        
		       
			        GraphView.GraphViewData[] data = new GraphView.GraphViewData[row_num_intaday];
			        for (int y=0;y<row_num_intaday;y++) {
			        	// x is the point index and y the parsed price; a non-numeric price,
			        	// including a two-space pad, throws and the empty catch leaves the dialog
			        	// without a graph.
			        	data[y] = new GraphView.GraphViewData(y, Double.parseDouble(price_col[y]));
			        }
			        
			        // Three labels: first, middle and last time. With 9 points middle is 4, giving
			        // the times at 0, 4 and 8.
			        int middle = row_num_intaday/2;
			        graphView.setHorizontalLabels(new String[] {intratime_col[0], 
			        		intratime_col[middle], 
			        		intratime_col[(row_num_intaday-1)] 
			        		});
				    
			        graphView.addSeries(new GraphViewSeries(data));
			        graph.addView(graphView);
			    
		    	
			     } catch (Exception e) {
			     }
			  }
		}		
		
		
		/**
		 * Worker-thread fetch; errors come back as text and pass through the same six-group check.
		 */
		@Override
		protected String doInBackground(String... params) {
			try {
				return downloadUrl(params[0]);
			} catch (IOException e) {
				return e.toString();
			}
		}

		/**
		 * Same GET, timeouts and 5000-character limit as the other feeds.
		 */
		private String downloadUrl(String myurl) throws IOException {
			InputStream is = null;
			int len = 5000;

			try {
				URL url = new URL(myurl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				// Starts the query
				conn.connect();
				is = conn.getInputStream();

				// Convert the InputStream into a string
				String contentAsString = readIt(is, len);
				return contentAsString;
			} finally {
				if (is != null) {
					is.close();
				}
			}

		}

		/**
		 * Reads until the buffer is full or the stream ends.
		 */
		public String readIt(InputStream stream, int len) throws IOException,UnsupportedEncodingException {
			Reader reader = null;
			reader = new InputStreamReader(stream, "UTF-8");
			char[] buffer = new char[len];
			int count = 0, read;
			while (count < len && (read = reader.read(buffer, count, len - count)) != -1)
				count += read;
			return new String(buffer);
		}
	}
	
	/**
	 * Span drawn without underline; a tap calls showDialog(-1), which passes id -1 to the
	 * Activity's onCreateDialog.
	 */
	public class InternalClickableSpan extends ClickableSpan {
	    private String clicked;
	    public void updateDrawState(TextPaint ds) {
	        ds.setUnderlineText(false);
	    }
	    public void onClick(View widget) {
	    	showDialog(-1);
	    }
	}
	
	/**
	 * Span that stores a URL for getUrl; a tap calls showDialog(-1) as InternalClickableSpan does,
	 * without using the URL.
	 */
	class MyCustomSpannable extends ClickableSpan {

	    String Url;
	    public MyCustomSpannable(String Url)
	    {
	        this.Url = Url;
	    }

	    /**
	     * Draws linked text yellow, fake-bold, struck through, underlined, serif, 15 px, with a
	     * white shadow of radius 10 offset by 1,1.
	     */
	    @Override
	    public void updateDrawState(TextPaint ds) {
	          ds.setColor(Color.YELLOW);
	          
	          ds.setFakeBoldText(true);
	          ds.setStrikeThruText(true); 
	          ds.setTypeface(Typeface.SERIF);
	          ds.setUnderlineText(true);
	          ds.setShadowLayer(10,1,1, Color.WHITE); 
	          ds.setTextSize(15);
	    }

	    public void onClick(View widget) {
	    	showDialog(-1);
	    }

	    public String getUrl()
	    {
	        return Url;
	    }

	}
	
	/**
	 * Sends the text size report built by handler2; onPostExecute does nothing with the reply.
	 */
	private class DownloadWebpageText_screen extends AsyncTask<String, String, String> {

		protected void onPostExecute(String result) {
			
		}
		
		/**
		 * Worker-thread fetch; errors come back as text and are discarded like any reply.
		 */
		@Override
		protected String doInBackground(String... params) {
			try {
				return downloadUrl(params[0]);
			} catch (IOException e) {
				return e.toString();
			}
		}

		/**
		 * Same GET and timeouts as the other feeds, with a 6000-character limit.
		 */
		private String downloadUrl(String myurl) throws IOException {
			InputStream is = null;
			int len = 6000;

			try {
				URL url = new URL(myurl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				// Starts the query
				conn.connect();
				is = conn.getInputStream();

				// Convert the InputStream into a string
				String contentAsString = readIt(is, len);
				return contentAsString;
			} finally {
				if (is != null) {
					is.close();
				}
			}

		}

		/**
		 * Reads until the buffer is full or the stream ends.
		 */
		public String readIt(InputStream stream, int len) throws IOException,UnsupportedEncodingException {
			Reader reader = null;
			reader = new InputStreamReader(stream, "UTF-8");
			char[] buffer = new char[len];
			int count = 0, read;
			while (count < len && (read = reader.read(buffer, count, len - count)) != -1)
				count += read;
			return new String(buffer);
		}
		
	
	}
	
	

	// A simple subroutine to determine if a char is a member of a string
	public boolean containsChar(String s, char search) {
		// Recursive: an empty string gives false; otherwise the first character is compared and
		// the rest checked. '-0.5' returns true at the first call, while '1.5' gives false after
		// four calls end on the empty string.
		if (s.length() == 0)
			return false;
		else
			return s.charAt(0) == search || containsChar(s.substring(1), search);
	}

	/**
	 * Runs on the Timer's own thread and only posts a message, so the refresh work runs on the
	 * main thread through handler.
	 */
	class ScheduledTaskWithHandeler extends TimerTask {
		public void run() {
			 handler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Circular link: holds the document id and downloads that document's PDF when tapped.
	 */
	class MyClickableSpan extends ClickableSpan {

	    int clicked;  

	    public MyClickableSpan(int id) {
	    	clicked= id;   
	    }

	    @Override
	    public void onClick(View tv) {
	       	// The URL is the fixed base followed by the id in decimal, e.g. id 42 ends in
	       	// /disclosure/42.
	       	DownloadFile downloadFile = new DownloadFile();
	       	downloadFile.execute("http://market.example/download/disclosure/"+Integer.toString(clicked));
	    }

	    /**
	     * Drawn white without underline.
	     */
	    @Override
	    public void updateDrawState(TextPaint ds) {
	        ds.setColor(Color.WHITE);
	        ds.setUnderlineText(false);
	    }
	}
	
    /**
     * Downloads one PDF to download/ASE.pdf on external storage while showing progress, then asks
     * the system for a PDF viewer. Every download uses the same file name, so each one replaces
     * the previous file.
     */
    private class DownloadFile extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog appears before the worker starts.
            mProgressDialog.show();
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // Receives the percentages published by doInBackground.
            mProgressDialog.setProgress(progress[0]);
        }
        @Override
        protected void onPostExecute(String result) {
            // Closes the dialog whether or not the download worked; the viewer opens only if the
            // file exists, and a missing viewer app is ignored.
            mProgressDialog.cancel();
            File pdfFile = new File(Environment.getExternalStorageDirectory() + "/download", "ASE.pdf");
            if (pdfFile.exists()) {
                Uri path = Uri.fromFile(pdfFile);
                Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                pdfIntent.setDataAndType(path, "application/pdf");
                pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try{
                    startActivity(pdfIntent);
                }catch(ActivityNotFoundException e){
                }
            }
        }

        @Override
        protected String doInBackground(String... sUrl) {
            try {
                // The old file is deleted first so that a failed download does not leave an
                // earlier document to be opened.
                File file_delete = new File(Environment.getExternalStorageDirectory()+ "/download", "ASE.pdf");
                file_delete.delete();

                URL url = new URL(sUrl[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setReadTimeout(10 * 1000);
                connection.setConnectTimeout(15 * 1000);
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.connect();

                // -1 when the server sends no length, in which case no progress is published.
                int fileLength = connection.getContentLength();
                // Bytes are read through url.openStream() and copied 1024 at a time.
                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory()+ "/download/ASE.pdf");
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // The percentage uses the long total so the multiplication cannot overflow:
                    // 256000 of 512000 bytes gives 50.
                    if (fileLength > 0)
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                // Any failure is logged and the partial file deleted, so onPostExecute finds
                // nothing to open.
                Log.e("Exception found ", e.toString());
                new File(Environment.getExternalStorageDirectory() + "/download", "ASE.pdf").delete();
            }
            // The result is unused; onPostExecute checks for the file instead.
            return null;
        }
    }
	
}
