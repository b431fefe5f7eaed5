/*
 * Tests login, registration, closing of the watch screen and the options menu of each screen.
 * Empty or wrong input is checked against the exact messages the screens show. Successful runs are
 * checked both in the app's views and static fields and on the QuoteServer.
 */
package ase.com.aselive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TableLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

public class LoginTest extends AppTest {

	@Test
	public void loginLoadsTheUsersSettingsAndOpensTheWatchScreen() {
		String user = user("ABNK");
		call(user, "screen", "screen=9");
		call(user, "col_save", "col=0111111111111111111110");
		MainActivity main = launch();
		click(main, R.id.login);
		// Empty fields are expected to be rejected without waitFor, that is, before any server
		// answer could arrive.
		assertEquals("Please Enter User Name and Password", text(main, R.id.info));

		type(main, R.id.user_name, user);
		type(main, R.id.password, "wrong");
		click(main, R.id.login);
		waitFor(() -> text(main, R.id.info).equals("Wrong user name or password"));
		assertNull(shadowOf(main).peekNextStartedActivity());

		// From here the server splits each answer with a 300 ms pause, so login and the settings
		// load must read whole answers.
		server.pause = 300;
		type(main, R.id.password, "pw");
		click(main, R.id.login);
		WatchScreen watch = next(main, WatchScreen.class);
		watching.add(watch);
		assertTrue(text(main, R.id.info).contains("successfully"));
		// The size 9 and the column string saved above arrive after the watch screen opens. col[0]
		// and col[21] are 0 because the first and last digits are 0.
		waitFor(() -> WatchScreen.text_size == 9);
		assertEquals(0, WatchScreen.col[0]);
		assertEquals(1, WatchScreen.col[1]);
		assertEquals(0, WatchScreen.col[21]);
		// With column 0 hidden, the first cell of row 1 is the company name instead of the symbol.
		waitFor(() -> cellText(watch, R.id.country_table, 1, 0).equals("Alpha Bank"));

		// A new launch is expected to fill in the credentials that last logged in.
		MainActivity restarted = launch();
		assertEquals(user, text(restarted, R.id.user_name));
		assertEquals("pw", text(restarted, R.id.password));
	}

	@Test
	public void registerFillsTheLoginFields() {
		MainActivity main = launch();
		click(main, R.id.register);
		Registration_Form form = next(main, Registration_Form.class);
		String user = "new" + (++users);
		type(form, R.id.user_name, user);
		type(form, R.id.password, "pw");
		type(form, R.id.confirm_paswword, "px");
		click(form, R.id.save);
		assertEquals("please confirm password correctly", text(form, R.id.result));
		type(form, R.id.confirm_paswword, "pw");
		type(form, R.id.user_name, "");
		click(form, R.id.save);
		assertEquals("please Enter user name correctly", text(form, R.id.result));

		type(form, R.id.user_name, user);
		server.pause = 300;
		click(form, R.id.save);
		// After a successful registration the form is expected to close itself and fill in the
		// login fields of the main screen.
		waitFor(form::isFinishing);
		assertTrue(text(form, R.id.result).contains("successfully"));
		assertEquals(user, text(main, R.id.user_name));
		assertEquals("pw", text(main, R.id.password));
		assertTrue(call(user, "login", "").contains("successfully"));
		MainActivity restarted = launch();
		assertEquals(user, text(restarted, R.id.user_name));
		assertEquals("pw", text(restarted, R.id.password));

		click(main, R.id.register);
		Registration_Form again = next(main, Registration_Form.class);
		type(again, R.id.user_name, user);
		type(again, R.id.password, "other");
		type(again, R.id.confirm_paswword, "other");
		click(again, R.id.save);
		// The server answers a duplicate name with a text containing taken, and the form is
		// expected to stay open.
		waitFor(() -> text(again, R.id.result).contains("taken"));
		assertFalse(again.isFinishing());
	}

	@Test
	public void anyKeyClosesTheWatchScreenAndTheNextLoginOpensItAgain() {
		String user = user("ABNK");
		call(user, "col_save", "col=1111111111111111111101");
		WatchScreen turned = login(user);
		TableLayout before = turned.findViewById(R.id.country_table);
		waitFor(() -> before.getChildCount() == 2);
		// Recreating the activity, as on turning the device, leaves the old instance's table in
		// before and gives a new screen from the same controller.
		controller.recreate();
		WatchScreen watch = (WatchScreen) controller.get();
		watching.add(watch);
		TableLayout table = watch.findViewById(R.id.country_table);
		waitFor(() -> table.getChildCount() == 2);
		back(watch);
		assertTrue(watch.isFinishing());
		before.removeAllViews();
		table.removeAllViews();
		// Once both tables are emptied, this wait ends after 7 s, well before waitFor's limit of
		// 2000 rounds. Any row that reappears by then means a turned or closed screen still polls.
		long end = System.currentTimeMillis() + 7000;
		waitFor(() -> table.getChildCount() + before.getChildCount() > 0 || System.currentTimeMillis() > end);
		assertEquals("a turned screen still polls", 0, before.getChildCount());
		assertEquals("a closed screen still polls", 0, table.getChildCount());

		// A fresh login for another user must again reach a green status and show PHOS.
		WatchScreen next = login(user("PHOS"));
		waitFor(() -> background(next.findViewById(R.id.textView1)) == Color.GREEN);
		assertEquals("PHOS", cellText(next, R.id.country_table, 1, 0));
		assertTrue(text(next, R.id.scroller).contains("PHOS 4.89(%-2.20)"));
	}

	@Test
	public void everyScreenInflatesItsMenu() {
		for (Class<? extends Activity> type : new Class[] { MainActivity.class, Registration_Form.class,
				WatchScreen.class, Settings.class, Company_List.class, Company_index.class }) {
			// WatchScreen is reached through login; every other screen is built directly from an
			// explicit intent.
			Activity a = type == WatchScreen.class ? login(user("ABNK"))
					: Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
			RoboMenu menu = new RoboMenu(a);
			assertTrue(a.onCreateOptionsMenu(menu));
			assertNotNull(type.getName(), menu.findItem(R.id.action_settings));
		}
	}
}
