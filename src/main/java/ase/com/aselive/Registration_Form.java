package ase.com.aselive;

import android.app.Activity;
import android.content.Context;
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

public class Registration_Form extends Activity {
	private String user_name="";
	private String password="";
	private String email="";
	private String urlText = "http://quotes.example/android/registration_android.php?";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration__form);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.registration__form, menu);
		return true;
	}

	public void submit(View view) {
		EditText user_name_field = (EditText) findViewById(R.id.user_name); 
		user_name = user_name_field.getText().toString();
		EditText password_field = (EditText) findViewById(R.id.password); 
		password = password_field.getText().toString();
		EditText confirm_password_field = (EditText) findViewById(R.id.confirm_paswword); 
		String confirm_password = confirm_password_field.getText().toString();
		EditText email_field = (EditText) findViewById(R.id.email); 
		email = email_field.getText().toString();
		TextView result_field = (TextView) findViewById(R.id.result);  
		
		if (confirm_password.equals(password))
		{
			if (user_name.length()>0)
			{
			String stringUrl = urlText + "user_name=" + Uri.encode(user_name);
			stringUrl = stringUrl + "&password=" + Uri.encode(password);
			stringUrl = stringUrl + "&email=" + Uri.encode(email);
			stringUrl = stringUrl + "&x=" +Math.random();
			new DownloadWebpageText().execute(stringUrl);
			}
			else
				result_field.setText("please Enter user name correctly");
		}
		else
			result_field.setText("please confirm password correctly");
	}

	


	private class DownloadWebpageText extends AsyncTask<String, String, String> {
		@Override
		protected void onPostExecute(String result) {
			TextView result_field = (TextView) findViewById(R.id.result);  
			result_field.setText(result);
			if(result.contains("successfully"))
			{
			SharedPreferences sharedPref = getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString("username", user_name);
			editor.putString("password", password);
			editor.commit();
			MainActivity.user_name_field.setText(user_name);
			MainActivity.password_field.setText(password);
			finish();
			}
			
		}

		@Override
		protected String doInBackground(String... params) {

			// params comes from the execute() call: params[0] is the url.
			try {
				return downloadUrl(params[0]);
			} catch (IOException e) {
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
			while (count < len && (read = reader.read(buffer, count, len - count)) != -1)
				count += read;
			return new String(buffer);
		}
	}

}
