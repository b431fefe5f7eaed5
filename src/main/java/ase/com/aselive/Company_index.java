/*
 * Shows each symbol and company name from the quotes server as a two-column table. onCreate posts
 * an empty message to handler, which starts DownloadWebpageText. That task fetches the list on a
 * background thread, then in onPostExecute on the UI thread parses it and rebuilds country_table
 * row by row. A parse failure turns textView1 red instead of filling the table.
 */
package ase.com.aselive;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.TimerTask;

public class Company_index extends Activity {
	/**
	 * Uses the same company-list endpoint as Company_List does for its spinner.
	 */
	private static String urlText = "http://quotes.example/android/company_android.php";

	TableLayout country_table;
	/**
	 * Text size applied to every cell of the table.
	 */
	int text_size = 18;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_index);
		handler.sendEmptyMessage(0);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.company_index, menu);
		return true;
	}

	/**
	 * Each message starts a new DownloadWebpageText, because an AsyncTask instance runs only once.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			new DownloadWebpageText().execute(urlText);
		}
	};

	/**
	 * When scheduled on a Timer, posts to handler, so each run refreshes the table.
	 */
	class ScheduledTaskWithHandeler extends TimerTask {
		public void run() {
			handler.sendEmptyMessage(0);
		}
	}

	private class DownloadWebpageText extends
			AsyncTask<String, String, String> {
		TextView[] company_col;
		TextView[] symbols_col;
		String[] symbol_col;
		String[] company_name_col;
		int row_num = 0;

		/**
		 * Parses a reply of the form "symbols:companies", with both halves comma-separated. The
		 * company count gives the row count, and missing symbols are filled with two spaces. For
		 * example, "AB,CD:Alpha,Beta" yields the rows AB|Alpha and CD|Beta.
		 */
		protected void onPostExecute(String result) {
			try {
				StringTokenizer tokens = new StringTokenizer(result, ":");

				StringTokenizer symbol = new StringTokenizer(tokens.nextToken(),
						",");
				StringTokenizer company_name = new StringTokenizer(
						tokens.nextToken(), ",");
				row_num = company_name.countTokens();

				company_name_col = new String[row_num];
				symbol_col = new String[row_num];

				for (int y = 0; y < row_num; y++) {
					if (symbol.hasMoreTokens())
						symbol_col[y] = symbol.nextToken();
					else
						symbol_col[y] = "  ";
					if (company_name.hasMoreTokens())
						company_name_col[y] = company_name.nextToken();
					else
						company_name_col[y] = "  ";

				}

				country_table = (TableLayout) findViewById(R.id.country_table);
				// Removes existing rows first, so each refresh replaces the table rather than
				// appending to it.
				country_table.removeAllViews();
				TableRow[] row = new TableRow[row_num];

				for (int i = 0; i < row_num; i++) {

					row[i] = new TableRow(Company_index.this);
				}
				company_col = new TextView[row_num];
				symbols_col = new TextView[row_num];
				for (int y = 0; y < row_num; y++) {
					row[y] = new TableRow(Company_index.this);

					company_col[y] = new TextView(Company_index.this);
					company_col[y].setLinksClickable(true);
					company_col[y].setTextColor(Color.WHITE);

					company_col[y].setText(company_name_col[y]);
					company_col[y].setTextSize(text_size);
					company_col[y].setGravity(Gravity.LEFT);

					symbols_col[y] = new TextView(Company_index.this);
					symbols_col[y].setLinksClickable(true);
					symbols_col[y].setTextColor(Color.WHITE);
					symbols_col[y].setText(symbol_col[y]);
					symbols_col[y].setTextSize(text_size);
					symbols_col[y].setGravity(Gravity.LEFT);

					row[y].addView(symbols_col[y]);
					row[y].addView(company_col[y]);
					// Rows alternate by index: even rows are gray and odd rows dark blue, so row 0
					// is gray and row 1 is blue.
					if (y % 2 == 0)
						row[y].setBackgroundColor(Color.GRAY);
					else
						row[y].setBackgroundColor(Color.rgb(44, 52, 134));
					country_table.addView(row[y], y);
				}

			}

			catch (Exception e)

			{
				// Any exception while parsing or building the table, such as a reply with no ':',
				// marks textView1 red and prints the message.
				TextView terro = (TextView) findViewById(R.id.textView1);
				terro.setBackgroundColor(Color.RED);
				System.out.print(e.toString());
			}

		}

		/**
		 * An IOException becomes its message text, which is passed to onPostExecute in place of
		 * the reply.
		 */
		protected String doInBackground(String... params) {
			String s = null;
			try {
				s = downloadUrl(params[0]);
			} catch (IOException e) {
				s = e.toString();
			}
			return s;
		}

		/**
		 * Sends a GET with a 15 second connect timeout and a 10 second read timeout, reads at most
		 * 15000 characters, and closes the stream in the finally block.
		 */
		private String downloadUrl(String myurl) throws IOException {

			InputStream is = null;

			int len = 15000;

			try {
				URL url = new URL(myurl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				// Starts the query
				conn.connect();
				is = conn.getInputStream();

				String contentAsString = readIt(is, len);

				return contentAsString;

			} finally {
				

				if (is != null) {
					is.close();
				}
			}

		}

		/**
		 * Loops because a single read may return fewer characters than asked for; it stops at len
		 * characters or at the end of the stream.
		 */
		public String readIt(InputStream stream, int len) throws IOException,
				UnsupportedEncodingException {
			Reader reader = null;
			reader = new InputStreamReader(stream, "UTF-8");
			char[] buffer = new char[len];
			int count = 0, read;
			while (count < len && (read = reader.read(buffer, count, len - count)) != -1)
				count += read;
			return new String(buffer);
		}

	}

}
