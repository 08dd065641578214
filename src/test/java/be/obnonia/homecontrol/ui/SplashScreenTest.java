/*
 * Covers the splash screen's start-up checks: registering the app on first launch, skipping
 * registration when client credentials are stored, back during the checks, the two
 * platform-not-ready answers and a missing network. Each test launches SplashScreen on the Host
 * harness and follows the dialogs and activities it opens. A null top() means the app has no
 * activity left.
 */
package be.obnonia.homecontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import be.obnonia.homecontrol.Host;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	private Host host;

	@After
	public void close() {
		host.close();
	}

	@Test
	public void firstLaunchRegistersTheAppAndOpensTheChooser() throws Exception {
		host = new Host();
		host.launch(SplashScreen.class);
		host.waitFor(LoginChooser.class, 30000);
		// Registration stores the client id and secret encrypted. Both must decrypt to non-null,
		// and the stored id must differ from the plain id.
		String clientId = new SimpleCrypto("YOUR_CRYPTO_KEY").decrypt(host.stored("ClientFile"));
		assertNotNull(clientId);
		assertNotEquals(clientId, host.stored("ClientFile"));
		assertNotNull(new SimpleCrypto("YOUR_CRYPTO_KEY").decrypt(host.stored("SecretFile")));
	}

	@Test
	public void laterLaunchSkipsRegistrationAndOpensTheStoredSignIn() throws Exception {
		host = new Host();
		SimpleCrypto crypto = new SimpleCrypto("YOUR_CRYPTO_KEY");
		// Stored credentials plus a login type make the splash skip registration and open the
		// sign-in screen. The client id must come back unchanged.
		host.app().getSharedPreferences("ClientFile", 0).edit().putString("", crypto.encrypt("client-known")).commit();
		host.app().getSharedPreferences("SecretFile", 0).edit().putString("", crypto.encrypt("secret-known")).commit();
		host.app().getSharedPreferences("LoginTypeString", 0).edit().putString("", "intamac").commit();
		host.launch(SplashScreen.class);
		host.waitFor(LoginScreen.class, 30000);
		assertEquals("client-known", crypto.decrypt(host.stored("ClientFile")));
	}

	@Test
	public void backDuringTheChecksLeavesTheAppAndNothingOpensLater() throws Exception {
		host = new Host();
		host.launch(SplashScreen.class);
		// Back right away, while the checks still run, must close the splash at once.
		host.pressBack();
		assertTrue(host.top() == null);
		// Waits until no thread of a class nested in SplashScreen is alive, recognised by the
		// class-name prefix with '$'. It then runs 100 ms more, so anything such a thread posted
		// would have started.
		host.runUntil("the splash screen's worker to end", 30000, () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(SplashScreen.class.getName() + "$")));
		host.run(100);
		// No activity may have been started, even after the worker ended.
		assertNull(shadowOf(host.app()).getNextStartedActivity());
	}

	@Test
	public void platformNotReadyShowsItsStatusAndContinueHandsOverToTheChooser() throws Exception {
		// PlatformReadyFlag false with a Language1 message: the dialog shows that message.
		// ContinueFlag keeps its value from the data, and confirming goes on to the chooser.
		host = new Host(Host.data(data -> {
			data.getAsJsonObject("platformStatus").addProperty("PlatformReadyFlag", false);
			data.getAsJsonObject("platformStatus").addProperty("Language1", "Maintenance until noon.");
		}));
		host.launch(SplashScreen.class);
		host.waitForDialog("Maintenance until noon.", 30000);
		host.clickDialog(AlertDialog.BUTTON_POSITIVE);
		host.waitFor(LoginChooser.class, 5000);
		// The splash is not left below the chooser, so back on the chooser closes the app.
		host.pressBack();
		assertTrue(host.top() == null);
	}

	@Test
	public void platformNotReadyWithoutContinueClosesTheApp() throws Exception {
		// With ContinueFlag also false, confirming the message ends the app instead.
		host = new Host(Host.data(data -> {
			data.getAsJsonObject("platformStatus").addProperty("PlatformReadyFlag", false);
			data.getAsJsonObject("platformStatus").addProperty("ContinueFlag", false);
			data.getAsJsonObject("platformStatus").addProperty("Language1", "Closed today.");
		}));
		host.launch(SplashScreen.class);
		host.waitForDialog("Closed today.", 30000);
		host.clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(host.top() == null);
	}

	@Test
	public void noNetworkShowsTheCheckConnectionDialogAndCloseEndsTheApp() throws Exception {
		host = new Host();
		ConnectivityManager connectivity = (ConnectivityManager) host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Removing the active network before launch brings up the check-connection dialog, and its
		// positive button closes the app.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		host.launch(SplashScreen.class);
		host.waitForDialog(host.app().getString(be.obnonia.homecontrol.R.string.CheckInternetConnection), 5000);
		host.clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(host.top() == null);
	}
}
