package ase.com.aselive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stub.QuoteServer;

/** Starts the server stand-in, points the app's host names at it, and taps through the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static QuoteServer server;
	static int users;
	static List<WatchScreen> watching = new ArrayList<>();
	/** The controller of the activity that next started last. */
	static ActivityController<? extends Activity> controller;

	@BeforeClass
	public static void startServer() throws IOException {
		if (server == null)
			server = new QuoteServer(0, Paths.get("stubs/server/data"));
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", Integer.toString(server.port()));
	}

	/** A new start of the app: the settings it keeps in static fields are at their first values. */
	@Before
	public void newStart() {
		MainActivity.first = true;
		WatchScreen.timer_cdd = 2;
		WatchScreen.timer_cdd_counter = 3;
	}

	/** The user closes every watch screen that the test opened, and its timer with it; the server sends whole answers again. */
	@After
	public void closeWatchScreens() {
		for (WatchScreen watch : watching)
			back(watch);
		watching.clear();
		server.pause = 0;
	}

	/** Answers of the app's server, for what a test needs there before the app starts. */
	static String get(String call) {
		try (InputStream in = new URL("http://quotes.example/android/" + call).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static String call(String user, String name, String params) {
		return get(name + "_android.php?user_name=" + user + "&password=pw&" + params);
	}

	/** A new user with the password pw and these symbols in list 1. */
	static String user(String... list1) {
		String user = "user" + (++users);
		call(user, "registration", "email=a@b.c");
		for (String symbol : list1)
			call(user, "add", "list=1&symbol=" + symbol);
		return user;
	}

	static void waitFor(BooleanSupplier done) {
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue("timed out", i < 2000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The activity that this one started, started in turn. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> started = Robolectric.buildActivity(type, intent).setup();
		controller = started;
		return started.get();
	}

	static WatchScreen login(String user) {
		MainActivity main = launch();
		type(main, R.id.user_name, user);
		type(main, R.id.password, "pw");
		click(main, R.id.login);
		WatchScreen watch = next(main, WatchScreen.class);
		watching.add(watch);
		return watch;
	}

	/** Any key closes the watch screen. */
	static void back(WatchScreen watch) {
		watch.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString().trim();
	}

	static int background(View v) {
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	static TextView cell(Activity a, int table, int row, int column) {
		TableRow r = (TableRow) ((TableLayout) a.findViewById(table)).getChildAt(row);
		View c = r == null ? null : r.getChildAt(column);
		return c == null ? new TextView(a) : (TextView) c;
	}

	static String cellText(Activity a, int table, int row, int column) {
		return cell(a, table, row, column).getText().toString().trim();
	}

	static View withText(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}
}
