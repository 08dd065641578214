/*
 * Drives the login screen through type(), which fills the user name and submits with Enter in the
 * password field. Tests then wait for the warning text, the next screen or the requests that the
 * Host's server logged. The cases are a sign in that registers the device, the home screen reached
 * by each user, blank fields refused locally, refusals by the server, remembered credentials on
 * the next start and the forgot-password link.
 */
package be.obnonia.homecontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import be.obnonia.homecontrol.Host;
import be.obnonia.homecontrol.R;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

	private Host host;

	@After
	public void close() {
		host.close();
	}

	/** Types on the login screen showing now and presses Enter in the password field. */
	private void type(String user, String password) {
		((EditText) host.top().findViewById(R.id.txtUserName)).setText(user);
		// Enter in the password field submits the form.
		host.pressEnter(R.id.txtPassword, password);
	}

	private String warning() {
		return ((TextView) host.top().findViewById(R.id.tvWarning)).getText().toString();
	}

	private void waitForWarning(int text) {
		String expected = host.app().getString(text);
		// Polls the warning for up to 30 s until it equals the expected string.
		host.runUntil("\"" + expected + "\"", 30000, () -> warning().equals(expected));
	}

	@Test
	public void signInOpensTheHomeScreenAndRegistersTheDevice() throws Exception {
		host = new Host();
		host.launch(LoginScreen.class);
		type("demo.user", "demo1234");
		host.waitFor(HomeScrn.class, 30000);
		// Signing in also posts the device's information as a MobileDeviceBCOM.
		assertTrue(host.server.requests().stream().anyMatch(r -> r.startsWith("POST /service.svc/users/demo.user/mobileinfo ")
				&& r.contains("\"__type\":\"MobileDeviceBCOM\"")));
	}

	@Test
	public void eachMixOfServicesOpensItsOwnHomeScreen() throws Exception {
		String[][] routes = { { "secure.user", "secure1234" }, { "care.user", "care1234" }, { "view.user", "view1234" } };
		Class<?>[] homes = { MonitorHomeScrn.class, SeniorHomeScrn.class, ViewHomeScreen.class };
		for (int i = 0; i < routes.length; i++) {
			host = new Host();
			// signIn returns the activity the sign in ends on; each host is closed before the next
			// one is built.
			assertEquals(homes[i], host.signIn(routes[i][0], routes[i][1]).getClass());
			host.close();
		}
		// Guard bookings alone give no home screen.
		host = new Host(Host.data(data -> {
			// With this single service the sign in fails with the invalid-user warning and stays
			// on the login screen.
			JsonArray services = new JsonArray();
			services.add(10);
			Host.property(data, "care.user").add("services", services);
		}));
		host.launch(LoginScreen.class);
		type("care.user", "care1234");
		waitForWarning(R.string.InvalidUsername);
		assertTrue(host.top() instanceof LoginScreen);
	}

	@Test
	public void anEmptyUserNameOrPasswordIsRefusedWithoutARequest() throws Exception {
		host = new Host();
		host.launch(LoginScreen.class);
		// Blanks count as empty, and so does an empty password; neither reaches the server, which
		// is checked after 500 ms.
		type("  ", "demo1234");
		assertEquals(host.app().getString(R.string.EnterUserNamePassword), warning());
		type("demo.user", "");
		assertEquals(host.app().getString(R.string.EnterUserNamePassword), warning());
		host.run(500);
		assertTrue(host.server.requests().isEmpty());
		assertTrue(host.top() instanceof LoginScreen);
	}

	@Test
	public void theServersRefusalsShowTheirOwnMessages() throws Exception {
		host = new Host();
		host.launch(LoginScreen.class);
		// The three refusals run in turn on the same screen, each one waiting for its own message.
		type("demo.user", "wrong");
		waitForWarning(R.string.InvalidUsername);
		type("locked.user", "locked1234");
		waitForWarning(R.string.Lockedout);
		type("noprop.user", "noprop1234");
		waitForWarning(R.string.NoPropery);
		host.run(500);
		assertTrue(host.top() instanceof LoginScreen);
	}

	@Test
	public void rememberedCredentialsSignInByThemselvesOnTheNextStart() throws Exception {
		host = new Host();
		host.signIn("demo.user", "demo1234");
		host.click(R.id.txt_settings);
		host.waitFor(SettingsScrn.class, 5000);
		// Switches on the remember setting, then leaves through the exit dialog.
		host.click(R.id.btnONOFF);
		host.pressBack();
		host.waitFor(HomeScrn.class, 5000);
		host.pressBack();
		host.waitForDialog(host.app().getString(R.string.DoYouWantExit), 5000);
		host.clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(host.top() == null);

		host.launch(LoginScreen.class);
		// The next launch goes straight to the home screen without any typing.
		host.waitFor(HomeScrn.class, 30000);
	}

	@Test
	public void forgotPasswordOpensTheBrowserAndBackReturnsToTheChooser() throws Exception {
		host = new Host();
		host.launch(LoginScreen.class);
		host.click(R.id.tvForgotPassword);
		// host.external records intents sent out of the app; the first one is the browser.
		Intent browser = host.external.get(0);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().startsWith("https://portal.example/forgotpassword/"));
		// After leaving the app and coming back, the login screen is still in front.
		host.leaveAndReturn();
		assertTrue(host.top() instanceof LoginScreen);

		host.pressBack();
		host.waitFor(LoginChooser.class, 5000);
	}
}
