/*
 * Lets the user add or remove a stock symbol in one of their lists on the quotes server, and pick
 * symbols from a spinner filled by the server. onCreate reads the user name and password from the
 * launching intent and the list number from WatchScreen, then posts to handler. The handler starts
 * DownloadWebpageText2, which fetches the company list and fills the spinner. add and remove build
 * GET URLs from those stored values and the symbol field, and DownloadWebpageText shows the
 * server's reply in result_field2. Picking a spinner item copies its symbol into the symbol field,
 * so the buttons act on it.
 */
package ase.com.aselive;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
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

public class Company_List extends Activity {
	/**
	 * Shared by onCreate, which stores the launching intent here, and by company, which replaces
	 * it with the intent for Company_index.
	 */
	private static Intent intent;
	/**
	 * List number sent with every add and remove request; onCreate copies it from
	 * WatchScreen.list.
	 */
	public static int list = 1;
	/**
	 * Static credentials taken from the launching intent in onCreate; add and remove put them into
	 * each request URL, so onCreate must run first.
	 */
	private static String user_name;
	private static String password;
	private static String urlText = "http://quotes.example/android/company_android.php";
	/**
	 * Last symbol read from the symbol field by add or remove.
	 */
	private String symbol = "";
	private String urlText_add = "http://quotes.example/android/add_android.php?";
	private String urlText_remove = "http://quotes.example/android/remove_android.php?";

	/**
	 * Copies the spinner's current selection into the symbol field. It returns without change when
	 * nothing is selected, for example before the company list has loaded.
	 */
	public void change_item(View view) {
		EditText symbol_field = (EditText) findViewById(R.id.symbol);

		Spinner mySpinner = (Spinner) findViewById(R.id.spin);
		if (mySpinner.getSelectedItem() == null)
			return;
		String Text = mySpinner.getSelectedItem().toString();

		symbol_field.setText(Text);

	}

	/**
	 * Sends an add request for the typed symbol. The URL carries the encoded user name, password
	 * and symbol, the list number, and a random x value so each request URL differs, e.g.
	 * ...&list=1&x=0.42. An empty field only shows a prompt and sends nothing.
	 */
	public void add(View view) {
		EditText symbol_field = (EditText) findViewById(R.id.symbol);
		symbol = symbol_field.getText().toString();
		TextView result_field = (TextView) findViewById(R.id.result_field2);

		if (symbol.length() > 0) {
			String stringUrl = urlText_add;

			stringUrl = stringUrl + "user_name=" + Uri.encode(user_name) + "&password="
					+ Uri.encode(password) + "&symbol=" + Uri.encode(symbol) + "&list=" + list + "&x="
					+ Math.random();
			new DownloadWebpageText().execute(stringUrl);

		} else {
			result_field.setText("Please Enter Symbol");
		}

	}

	/**
	 * Builds a request of the same shape as add, against the remove endpoint; the reply appears in
	 * result_field2 when DownloadWebpageText finishes.
	 */
	public void remove(View view) {
		EditText symbol_field = (EditText) findViewById(R.id.symbol);
		symbol = symbol_field.getText().toString();
		TextView result_field = (TextView) findViewById(R.id.result_field2);

		if (symbol.length() > 0) {

			String stringUrl = urlText_remove;

			stringUrl = stringUrl + "user_name=" + Uri.encode(user_name) + "&password="
					+ Uri.encode(password) + "&symbol=" + Uri.encode(symbol) + "&list=" + list + "&x="
					+ Math.random();
			new DownloadWebpageText().execute(stringUrl);

		} else {
			result_field.setText("please Enter symbol");
		}
	}

	/**
	 * Closes this screen and returns to the activity below it on the back stack.
	 */
	public void fninsh_task(View view) {
		finish();
	}

	/**
	 * Opens Company_index, which shows the full symbol and company table.
	 */
	public void company(View view) {
		intent = new Intent(this, Company_index.class);
		startActivity(intent);
	}

	/**
	 * Runs one add or remove request off the UI thread and writes the server reply into
	 * result_field2, or the exception text if the request fails.
	 */
	private class DownloadWebpageText extends
			AsyncTask<String, String, String> {
		protected void onPostExecute(String result) {
			TextView result_field2 = (TextView) findViewById(R.id.result_field2);
			result_field2.setText(result);

		}

		/**
		 * Runs on a background thread; an IOException is turned into its message string, so a
		 * network failure is shown to the user instead of being thrown.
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
		 * Opens a GET connection with a 15 second connect timeout and a 10 second read timeout,
		 * and reads at most 5000 characters of the body. The finally block closes the stream even
		 * when reading fails.
		 */
		private String downloadUrl(String myurl) throws IOException {

			InputStream is = null;
			int len = 5000;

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
		 * Decodes the stream as UTF-8 and keeps reading until len characters are filled or the
		 * stream ends, because one read call may return fewer characters than asked for.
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

	/**
	 * Each message starts a fresh DownloadWebpageText2 for the company list; a new task is needed
	 * each time because an AsyncTask instance can be executed only once.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			new DownloadWebpageText2().execute(urlText);
		}
	};

	/**
	 * When scheduled on a Timer, posts to handler from the timer thread, so the download is
	 * started from the handler's thread.
	 */
	class ScheduledTaskWithHandeler extends TimerTask {
		public void run() {
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Fetches the symbol and company list and loads the symbols into the spinner.
	 */
	private class DownloadWebpageText2 extends
			AsyncTask<String, String, String> {

		String[] symbol_col;
		String[] company_name_col;
		int row_num = 0;

		/**
		 * Splits the reply on ':'. The first part is a comma-separated symbol list and the second
		 * a comma-separated company list; the number of company names sets the row count. For
		 * "AB,CD:Alpha,Beta" that gives symbols AB and CD in two rows, and any missing symbol
		 * becomes two spaces. A parse error, such as a reply with no ':', is caught and printed,
		 * and the spinner keeps its old adapter.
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
				Spinner s = (Spinner) findViewById(R.id.spin);
				ArrayAdapter adapter = new ArrayAdapter(Company_List.this,
						android.R.layout.simple_spinner_item, symbol_col);

				s.setAdapter(adapter);

				// Selecting a spinner item copies it into the symbol field, so add and remove then
				// act on the chosen symbol.
				s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {
						EditText symbol_field = (EditText) findViewById(R.id.symbol);
						Spinner mySpinner = (Spinner) findViewById(R.id.spin);
						String Text = mySpinner.getSelectedItem()
								.toString();
						symbol_field.setText(Text);
					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

			}

			catch (Exception e)

			{
				System.out.print(e.toString());
			}

		}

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
		 * Works like the add/remove download but allows up to 15000 characters, because the reply
		 * holds the whole list.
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

	/**
	 * Sets the credentials and list number that add and remove need for their URLs. Sending the
	 * empty message at the end starts the first company-list download.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		

			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_company__list);
			intent = getIntent();
			user_name = intent.getStringExtra(WatchScreen.user_name_to_settings);

			password = intent.getStringExtra(WatchScreen.password_to_settings);
			list = WatchScreen.list;

			if (symbol.length() > 0) {
				String stringUrl = urlText_remove;

				stringUrl = stringUrl + "user_name=" + Uri.encode(user_name) + "&password="
						+ Uri.encode(password) + "&symbol=" + Uri.encode(symbol) + "&list=" + list
						+ "&x=" + Math.random();
				new DownloadWebpageText().execute(stringUrl);

			}

			handler.sendEmptyMessage(0);

		
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.company__list, menu);
		return true;
	}

}
