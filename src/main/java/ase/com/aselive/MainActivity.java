/*
 * Logs the user in against the quotes server and, after success, loads their display settings and
 * opens WatchScreen. onCreate refills the fields from this activity's saved preferences. login
 * sends the credentials to the login endpoint. When the reply contains "successfully",
 * DownloadWebpageText starts two more requests with the same credentials: one for a text size
 * stored in WatchScreen.text_size, and one for column flags stored in WatchScreen.col. The column
 * task also picks WatchScreen.feed, saves the credentials and, on the first success in the
 * process, starts WatchScreen.
 */
package ase.com.aselive;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public class MainActivity extends Activity {
	/**
	 * Holds the Registration_Form intent created by register.
	 */
	public static Intent intent;
	/**
	 * Static references to the login fields, set in onCreate when the saved values are filled in.
	 */
	public static EditText user_name_field;
	public static EditText password_field;

	/**
	 * Extra keys under which the user name and password are passed to WatchScreen; these are the
	 * keys, not the values.
	 */
	public static String user_name = "com.example.aselive.user_name";
	public static String password = "com.example.aselive.password";
	/**
	 * Typed user name and password, saved by login. The follow-up requests and the WatchScreen
	 * intent reuse them, so login must run before those tasks.
	 */
	public static String message1;
	public static String message2;
	/**
	 * Static, so once WatchScreen has been launched it stays false for the life of the process;
	 * later successful logins do not start WatchScreen again.
	 */
	public static Boolean first = true;

	private String urlText_login = "http://quotes.example/android/login_android.php?";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Preferences private to this activity. DownloadWebpageText2 writes the username and
		// password keys here after a login, and an empty string is shown when nothing has been
		// saved.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		user_name_field = (EditText) findViewById(R.id.user_name);
		
		user_name_field.setText(prefs.getString("username", ""));
		password_field = (EditText) findViewById(R.id.password);
		
		password_field.setText(prefs.getString("password", ""));
		
		  

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Resets WatchScreen.list to 1 before each login. Both fields must be non-empty, otherwise
	 * only a prompt is shown. The random x parameter gives each login URL a different query
	 * string.
	 */
	public void login(View view) {
		WatchScreen.list = 1;
		EditText user_name_field = (EditText) findViewById(R.id.user_name);
		message1 = user_name_field.getText().toString();
		EditText password_field = (EditText) findViewById(R.id.password);
		message2 = password_field.getText().toString();
		TextView feedback = (TextView) findViewById(R.id.info);

		if (message1.length() > 0 && message2.length() > 0) {

			String stringUrl = urlText_login;
			stringUrl = stringUrl + "user_name=" + Uri.encode(message1) + "&password="
					+ Uri.encode(message2) + "&x=" + Math.random();
			new DownloadWebpageText().execute(stringUrl);

		} else {
			feedback.setText("Please Enter User Name and Password");

		}

	}

	public void register(View view) {
		intent = new Intent(this, Registration_Form.class);
		startActivity(intent);
	}

	/**
	 * Shows the login reply in the info view. A reply containing "successfully" starts the
	 * screen-settings and column requests, which run independently and may finish in either order.
	 */
	private class DownloadWebpageText extends
			AsyncTask<String, String, String> {
		protected void onPostExecute(String result) {
			TextView feedback = (TextView) findViewById(R.id.info);
			feedback.setText(result);
			if (result.contains("successfully")) {
				String urlText_screen = "http://quotes.example/android/screen_get_android.php?";

				String stringUrl = urlText_screen;
				stringUrl = stringUrl + "user_name=" + Uri.encode(message1) + "&password="
						+ Uri.encode(message2) + "&x=" + Math.random();
				new DownloadWebpageText3().execute(stringUrl);
				String urlText_col = "http://quotes.example/android/col_android.php?";

				stringUrl = urlText_col;
				stringUrl = stringUrl + "user_name=" + Uri.encode(message1) + "&password="
						+ Uri.encode(message2) + "&x=" + Math.random();
				new DownloadWebpageText2().execute(stringUrl);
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
		 * Reads at most 5000 characters, with a 15 second connect timeout and a 10 second read
		 * timeout.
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
	 * Turns the column reply into WatchScreen.col, one digit per entry for 22 entries; a reply
	 * starting "1101" sets col[0] to col[3] to 1, 1, 0, 1. A reply of 20 characters or fewer sets
	 * all 22 entries to 1. col[20] then chooses the feed endpoint: 0 selects feed_android.php, and
	 * any other value feed_android2.php.
	 */
	private class DownloadWebpageText2 extends
			AsyncTask<String, String, String> {
		protected void onPostExecute(String result) {
			if (result.length() > 20) {
				char c[] = result.toCharArray();
				for (int y = 0; y < 20 + 2; y++) {

					WatchScreen.col[y] = Character.getNumericValue(c[y]);
				}
			} else {
				for (int y = 0; y < 20 + 2; y++)
					WatchScreen.col[y] = 1;
			}
			if (WatchScreen.col[20] == 0)
				WatchScreen.feed = "feed_android.php?";
			else
				WatchScreen.feed = "feed_android2.php?";
			// Credentials are saved only here, after a reply containing "successfully" and a
			// completed column load, so a rejected login does not overwrite the stored values.
			if (first) {
				first = false;
				Intent intent = new Intent(MainActivity.this,
						WatchScreen.class);
				intent.putExtra(user_name, message1);
				intent.putExtra(password, message2);

				SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
				editor.putString("username", message1);
				editor.putString("password", message2);
				// commit writes synchronously, so the values are stored before WatchScreen starts.
				editor.commit();

				startActivity(intent);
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
	 * Fetches the text-size setting for WatchScreen.
	 */
	private class DownloadWebpageText3 extends
			AsyncTask<String, String, String> {
		/**
		 * Parses the reply as the text size, so "18" gives 18. If the two characters don't parse
		 * as a number, only the first is used, so "9" followed by a non-digit gives 9. A reply
		 * shorter than two characters leaves text_size unchanged.
		 */
		protected void onPostExecute(String result) {
			if (result.length() > 1) {
				try {
					WatchScreen.text_size = Integer.parseInt(result);
				} catch (Exception e) {
					WatchScreen.text_size = Integer.parseInt(result.substring(0,
							1));
				}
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

		private String downloadUrl(String myurl) throws IOException {

			InputStream is = null;
			// Reads at most two characters, enough for a one- or two-digit size.
			int len = 2;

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
		 * Uses the same loop as the other tasks: it reads until len characters are filled or the
		 * stream ends.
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
