/*
 * Launches the login chooser with a fresh host before each test and checks that each of its two
 * buttons stores its login type under "LoginTypeString" and opens its own login screen.
 */
package be.obnonia.homecontrol.ui;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import be.obnonia.homecontrol.Host;
import be.obnonia.homecontrol.R;

@RunWith(RobolectricTestRunner.class)
public class LoginChooserTest {

	private Host host;

	@Before
	public void open() throws Exception {
		host = new Host();
		host.launch(LoginChooser.class);
	}

	@After
	public void close() {
		host.close();
	}

	private String loginType() {
		// Reads the value stored under this key through the host.
		return host.stored("LoginTypeString");
	}

	@Test
	public void userNameRowStoresTheChoiceAndOpensLoginScreen() {
		host.click(R.id.btnHomeControl);
		host.waitFor(LoginScreen.class, 5000);
		assertEquals("intamac", loginType());
	}

	@Test
	public void providerRowStoresTheChoiceAndOpensSSOLogin() {
		host.click(R.id.btnProximusLogin);
		host.waitFor(SSOLogin.class, 5000);
		assertEquals("proximus", loginType());
	}
}
