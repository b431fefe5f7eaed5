/*
 * Shows a settings screen whose checkboxes mirror the shared static flag array WatchScreen.col,
 * holding 1 for a checked box and 0 otherwise. onCreate copies each flag into its checkbox. save
 * copies the boxes back into the array, uses the ticker box to pick the feed script name stored in
 * WatchScreen.feed, packs the 22 flags into a digit string and sends it with the stored login
 * values to a server script in a background GET request. The activity closes right after starting
 * that request and does not wait for the reply.
 */
package ase.com.aselive;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public class Settings extends Activity {

	public static Intent intent; 
	public static String user_name_to_watch = "com.example.aselive.user_name_to";
	public static String password_to_watch = "com.example.aselive.password_to";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		
		// These lookups only work after setContentView, because findViewById searches the inflated
		// settings layout; an id missing from that layout yields null and the setChecked call
		// below throws.
		CheckBox ticker2 = (CheckBox) findViewById(R.id.ticker2);
		CheckBox ticker = (CheckBox) findViewById(R.id.ticker);
		CheckBox Symbol = (CheckBox) findViewById(R.id.Symbol);
		CheckBox security_en = (CheckBox) findViewById(R.id.security_en);
		CheckBox close = (CheckBox) findViewById(R.id.close);
		CheckBox Open = (CheckBox) findViewById(R.id.Open);
		CheckBox bid_QTY = (CheckBox) findViewById(R.id.bid_QTY);
		CheckBox bid_price = (CheckBox) findViewById(R.id.bid_price);
		CheckBox ask_QTY = (CheckBox) findViewById(R.id.ask_QTY);
		CheckBox ask_price = (CheckBox) findViewById(R.id.ask_price);
		CheckBox high = (CheckBox) findViewById(R.id.high);
		CheckBox low = (CheckBox) findViewById(R.id.low);
		CheckBox last = (CheckBox) findViewById(R.id.last);
		CheckBox LQTY = (CheckBox) findViewById(R.id.LQTY);
		CheckBox min = (CheckBox) findViewById(R.id.min);
		CheckBox max = (CheckBox) findViewById(R.id.max);
		CheckBox AVGprice = (CheckBox) findViewById(R.id.AVGprice);
		CheckBox var = (CheckBox) findViewById(R.id.var);
		CheckBox var_percentage = (CheckBox) findViewById(R.id.var_percentage);
		CheckBox volume = (CheckBox) findViewById(R.id.volume);
		CheckBox capital = (CheckBox) findViewById(R.id.capital);
		CheckBox top = (CheckBox) findViewById(R.id.top);
		
		// Only the value 1 checks a box; 0 or any other value leaves it unchecked. Each box is
		// tied to one fixed index, and save must use the same index for the same box.
		if (WatchScreen.col[0]==1)
			Symbol.setChecked(true);
		else
			Symbol.setChecked(false);
		if (WatchScreen.col[1]==1)
			security_en.setChecked(true);
		else
			security_en.setChecked(false);
		if (WatchScreen.col[2]==1)
			close.setChecked(true);
		else
			close.setChecked(false);
		if (WatchScreen.col[3]==1)
			Open.setChecked(true);
		else
			Open.setChecked(false);
		if (WatchScreen.col[4]==1)
			bid_QTY.setChecked(true);
		else
			bid_QTY.setChecked(false);
		if (WatchScreen.col[5]==1)
			bid_price.setChecked(true);
		else
			bid_price.setChecked(false);
		// ask_QTY uses index 7 and ask_price index 6, the reverse of their order here; save uses
		// the same pairing, so a round trip keeps each flag with its box, but changing only one
		// side would swap the two columns.
		if (WatchScreen.col[7]==1)
			ask_QTY.setChecked(true);
		else
			ask_QTY.setChecked(false);
		if (WatchScreen.col[6]==1)
			ask_price.setChecked(true);
		else
			ask_price.setChecked(false);
		if (WatchScreen.col[8]==1)
			high.setChecked(true);
		else
			high.setChecked(false);
		if (WatchScreen.col[9]==1)
			low.setChecked(true);
		else
			low.setChecked(false);
		if (WatchScreen.col[10]==1)
			last.setChecked(true);
		else
			last.setChecked(false);
		if (WatchScreen.col[11]==1)
			LQTY.setChecked(true);
		else
			LQTY.setChecked(false);
		if (WatchScreen.col[12]==1)
			min.setChecked(true);
		else
			min.setChecked(false);
		if (WatchScreen.col[13]==1)
			max.setChecked(true);
		else
			max.setChecked(false);
		if (WatchScreen.col[14]==1)
			AVGprice.setChecked(true);
		else
			AVGprice.setChecked(false);
		if (WatchScreen.col[15]==1)
			var.setChecked(true);
		else
			var.setChecked(false);
		if (WatchScreen.col[16]==1)
			var_percentage.setChecked(true);
		else
			var_percentage.setChecked(false);
		if (WatchScreen.col[17]==1)
			volume.setChecked(true);
		else
			volume.setChecked(false);
		if (WatchScreen.col[18]==1)
			capital.setChecked(true);
		else
			capital.setChecked(false);
		if (WatchScreen.col[19]==1)
			top.setChecked(true);
		else
			top.setChecked(false);
		// Indices 20 and 21 belong to the two ticker boxes; index 20 also decides the feed script
		// in save.
		if (WatchScreen.col[20]==1)
			ticker.setChecked(true);
		else
			ticker.setChecked(false);
		if (WatchScreen.col[21]==1)
			ticker2.setChecked(true);
		else
			ticker2.setChecked(false);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.settings, menu);
		return true;
	}
	/**
	 * Takes a View so it can serve as a click handler; the checkboxes are looked up again because
	 * onCreate kept them only in local variables.
	 */
	public void save(View view){
		
		CheckBox ticker2 = (CheckBox) findViewById(R.id.ticker2);
		CheckBox ticker = (CheckBox) findViewById(R.id.ticker);
		CheckBox Symbol = (CheckBox) findViewById(R.id.Symbol);
		CheckBox security_en = (CheckBox) findViewById(R.id.security_en);
		CheckBox close = (CheckBox) findViewById(R.id.close);
		CheckBox Open = (CheckBox) findViewById(R.id.Open);
		CheckBox bid_QTY = (CheckBox) findViewById(R.id.bid_QTY);
		CheckBox bid_price = (CheckBox) findViewById(R.id.bid_price);
		CheckBox ask_QTY = (CheckBox) findViewById(R.id.ask_QTY);
		CheckBox ask_price = (CheckBox) findViewById(R.id.ask_price);
		CheckBox high = (CheckBox) findViewById(R.id.high);
		CheckBox low = (CheckBox) findViewById(R.id.low);
		CheckBox last = (CheckBox) findViewById(R.id.last);
		CheckBox LQTY = (CheckBox) findViewById(R.id.LQTY);
		CheckBox min = (CheckBox) findViewById(R.id.min);
		CheckBox max = (CheckBox) findViewById(R.id.max);
		CheckBox AVGprice = (CheckBox) findViewById(R.id.AVGprice);
		CheckBox var = (CheckBox) findViewById(R.id.var);
		CheckBox var_percentage = (CheckBox) findViewById(R.id.var_percentage);
		CheckBox volume = (CheckBox) findViewById(R.id.volume);
		CheckBox capital = (CheckBox) findViewById(R.id.capital);
		CheckBox top = (CheckBox) findViewById(R.id.top);
		
		if (Symbol.isChecked())
			WatchScreen.col[0]=1;
		else
			WatchScreen.col[0]=0;
		if (security_en.isChecked())
			WatchScreen.col[1]=1;
		else
			WatchScreen.col[1]=0;
		if (close.isChecked())
			WatchScreen.col[2]=1;
		else
			WatchScreen.col[2]=0;
		if (Open.isChecked())
			WatchScreen.col[3]=1;
		else
			WatchScreen.col[3]=0;
		if (bid_QTY.isChecked())
			WatchScreen.col[4]=1;
		else
			WatchScreen.col[4]=0;
		if (bid_price.isChecked())
			WatchScreen.col[5]=1;
		else
			WatchScreen.col[5]=0;
		if (ask_QTY.isChecked())
			WatchScreen.col[7]=1;
		else
			WatchScreen.col[7]=0;
		if (ask_price.isChecked())
			WatchScreen.col[6]=1;
		else
			WatchScreen.col[6]=0;
		if (high.isChecked())
			WatchScreen.col[8]=1;
		else
			WatchScreen.col[8]=0;
		if (low.isChecked())
			WatchScreen.col[9]=1;
		else
			WatchScreen.col[9]=0;
		if (last.isChecked())
			WatchScreen.col[10]=1;
		else
			WatchScreen.col[10]=0;
		if (LQTY.isChecked())
			WatchScreen.col[11]=1;
		else
			WatchScreen.col[11]=0;
		if (min.isChecked())
			WatchScreen.col[12]=1;
		else
			WatchScreen.col[12]=0;
		if (max.isChecked())
			WatchScreen.col[13]=1;
		else
			WatchScreen.col[13]=0;
		if (AVGprice.isChecked())
			WatchScreen.col[14]=1;
		else
			WatchScreen.col[14]=0;
		if (var.isChecked())
			WatchScreen.col[15]=1;
		else
			WatchScreen.col[15]=0;
		if (var_percentage.isChecked())
			WatchScreen.col[16]=1;
		else
			WatchScreen.col[16]=0;
		if (volume.isChecked())
			WatchScreen.col[17]=1;
		else
			WatchScreen.col[17]=0;
		if (capital.isChecked())
			WatchScreen.col[18]=1;
		else
			WatchScreen.col[18]=0;
		if (top.isChecked())
			WatchScreen.col[19]=1;
		else
			WatchScreen.col[19]=0;
		// The ticker box sets both its flag and WatchScreen.feed: checked selects
		// feed_android2.php?, unchecked selects feed_android.php?.
		if (ticker.isChecked())
		{
			WatchScreen.col[20]=1;
			WatchScreen.feed = "feed_android2.php?";
		}
		else
		{
			WatchScreen.col[20]=0;
			WatchScreen.feed = "feed_android.php?";
		}
		if (ticker2.isChecked())
			WatchScreen.col[21]=1;
		else
			WatchScreen.col[21]=0;
		
		// Builds one digit per flag in index order, e.g. flags 1,1,0,1 and so on give "1101..."
		// with 22 characters. Each flag adds exactly one character because the branches above
		// store only 0 or 1 at every index from 0 to 21.
		String col = "";
		for (int y=0; y<22; y++)
			col = col + Integer.toString(WatchScreen.col[y]);
		
		
		String urlText_col = "http://quotes.example/android/col_save_android.php?";
		// Uri.encode percent-escapes reserved characters, so a value such as "a&b" cannot split
		// into extra query parameters; the col string holds only digits and is appended as is.
		urlText_col = urlText_col + "user_name=" + Uri.encode(MainActivity.message1);
		urlText_col = urlText_col + "&password=" + Uri.encode(MainActivity.message2); 
		urlText_col = urlText_col + "&col=" + col;
		// Adds a random number such as x=0.4821 so each request URL differs and a cache keyed on
		// the URL cannot match an earlier request.
		urlText_col = urlText_col + "&x=" +Math.random();
		// The task runs the network call off the UI thread. finish() follows at once, so the
		// screen closes while the request may still be in flight; the flags are already stored in
		// WatchScreen.col whatever the server does.
		new DownloadWebpageText().execute(urlText_col);
		finish();
	}
	/**
	 * Fetches one URL and returns the reply body or the exception text; onPostExecute is empty
	 * here, so that result goes unused.
	 */
	private class DownloadWebpageText extends AsyncTask<String, String, String> {
		@Override
		protected void onPostExecute(String result) {
			
		}

		@Override
		protected String doInBackground(String... params) {

			// params comes from the execute() call: params[0] is the url.
			try {
				// Only the first parameter is used; save passes a single URL.
				return downloadUrl(params[0]);
			} catch (IOException e) {
				// Turning the IOException into text lets the task finish normally;
				// MalformedURLException and timeouts are IOExceptions too and end up here.
				return e.toString();
			}
		}

		// Given a URL, establishes an HttpUrlConnection and retrieves
		// the web page content as a InputStream, which it returns as
		// a string.
		private String downloadUrl(String myurl) throws IOException {
			InputStream is = null;
			// Only read the first 5000 characters of the retrieved
			// web page content.
			int len = 5000;

			try {
				URL url = new URL(myurl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// Timeouts are 15 s to connect and 10 s per read; when one expires a
				// SocketTimeoutException is thrown and caught in doInBackground.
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

				// Makes sure that the InputStream is closed after the app is
				// finished using it.
			} finally {
				// is stays null if the connection or getInputStream throws, so the null check
				// keeps close from throwing and hiding the first exception.
				if (is != null) {
					is.close();
				}
			}
		}

		// Reads an InputStream and converts it to a String.
		public String readIt(InputStream stream, int len) throws IOException,
				UnsupportedEncodingException {
			Reader reader = null;
			reader = new InputStreamReader(stream, "UTF-8");
			char[] buffer = new char[len];
			int count = 0, read;
			// A read call may return fewer characters than asked, so the loop keeps reading at
			// offset count until len characters are read or read returns -1. Example: a
			// 120-character reply fills slots 0 to 119, and the next read returns -1.
			while (count < len && (read = reader.read(buffer, count, len - count)) != -1)
				count += read;
			return new String(buffer);
		}
	}
}
