/*
 * Tests the settings screen, reached from the home screen after demo.user signs in: turning
 * automatic sign-in off, logging out and the about page. The shared check launches the sign-in
 * screen afresh and compares the server request count before and after. This proves the screen
 * only fills in the user name and sends nothing.
 */
package be.obnonia.homecontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.obnonia.model.FactoryClass;

import be.obnonia.homecontrol.Host;
import be.obnonia.homecontrol.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsScrnTest {

	private Host host;

	@Before
	public void open() throws Exception {
		host = new Host();
		host.signIn("demo.user", "demo1234");
		host.click(R.id.txt_settings);
		host.waitFor(SettingsScrn.class, 5000);
	}

	@After
	public void close() {
		host.close();
	}

	/** The next start of the sign-in screen: it stays open with the user name filled in and sends nothing. */
	private void assertNextStartOnlyFillsInTheUserName() {
		// Request count before the launch; an automatic sign-in would raise it.
		int sent = host.server.requests().size();
		host.launch(LoginScreen.class);
		host.run(1000);
		assertTrue(host.top() instanceof LoginScreen);
		assertEquals("demo.user", host.text(R.id.txtUserName));
		assertEquals("", host.text(R.id.txtPassword));
		assertEquals(sent, host.server.requests().size());
	}

	@Test
	public void turningAutomaticSignInOffKeepsOnlyTheUserName() {
		// Clicked twice. Automatic sign-in must be off afterwards, as the final check requires.
		host.click(R.id.btnONOFF);
		host.click(R.id.btnONOFF);
		host.pressBack();
		host.waitFor(HomeScrn.class, 5000);
		host.pressBack();
		// Back on the home screen asks whether to exit, and confirming closes the app before the
		// fresh launch.
		host.waitForDialog(host.app().getString(R.string.DoYouWantExit), 5000);
		host.clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertNextStartOnlyFillsInTheUserName();
	}

	@Test
	public void logOutEndsTheSessionAndOpensTheChooser() {
		host.click(R.id.btnONOFF);
		host.click(R.id.btnLogout);
		host.waitFor(LoginChooser.class, 5000);
		// Logging out drops the shared FactoryClass instance and clears the stored login type.
		assertTrue(FactoryClass.getInstance() == null);
		assertEquals("", host.stored("LoginTypeString"));
		// The home screen left below closes itself instead of coming back.
		host.pressBack();
		// top() is null once no activity is left.
		host.runUntil("the app to close", 5000, () -> host.top() == null);
		assertNextStartOnlyFillsInTheUserName();
	}

	@Test
	public void aboutShowsTheAppNameAndVersion() {
		host.click(R.id.txtAboutApp);
		// The about view replaces the settings content in the same activity, so the first back
		// shows the logout button again.
		assertTrue(host.texts().contains("Home Control 1.0"));
		host.pressBack();
		assertTrue(host.top().findViewById(R.id.btnLogout) != null);
		host.pressBack();
		host.waitFor(HomeScrn.class, 5000);
	}
}
