/*
 * For each kind of home screen, signs a user in, clicks every tile in turn, checks the screen it
 * opens, presses Back and waits until the home screen is loaded and usable again. It then leaves
 * through the exit dialog and checks that the session has ended. withServices rewrites a user's
 * service list before the Host is built, and each test pairs its tiles with the screen classes
 * index by index, so the two arrays must stay in the same order.
 */
package be.obnonia.homecontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.obnonia.model.FactoryClass;

import be.obnonia.homecontrol.Host;
import be.obnonia.homecontrol.R;

/** The tiles of the four home screens, Back from the screens they open, and Back on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTilesTest {

	private Host host;

	@After
	public void close() {
		host.close();
	}

	/**
	 * Replaces the user's service list with the given numbers, in the given order.
	 */
	private static Host withServices(String user, int... types) throws Exception {
		return new Host(Host.data(data -> {
			JsonArray services = new JsonArray();
			for (int type : types) {
				services.add(type);
			}
			Host.property(data, user).add("services", services);
		}));
	}

	private void waitForWorkingHome(Class<? extends Activity> home, int tile) {
		host.waitFor(home, 15000);
		// The home screen is ready once its progress bar is hidden and the given tile is enabled.
		host.runUntil("the home screen to load", 15000, () -> host.top().findViewById(R.id.pbhome).getVisibility() != View.VISIBLE
				&& host.top().findViewById(tile).isEnabled());
	}

	/** Each tile opens its screen; Back there returns to the home screen, loaded and usable again. */
	private void openEachTile(Class<? extends Activity> home, int[] tiles, Class<?>[] screens) {
		// The first tile is checked before anything is clicked, so the loop starts on a loaded
		// screen.
		waitForWorkingHome(home, tiles[0]);
		for (int i = 0; i < tiles.length; i++) {
			host.click(tiles[i]);
			host.waitFor(screens[i].asSubclass(Activity.class), 15000);
			// Gives the opened screen 500 ms to finish starting before Back.
			host.run(500);
			host.pressBack();
			waitForWorkingHome(home, tiles[i]);
		}
	}

	/** Back on the home screen asks; Yes ends the session and closes the app. */
	private void exit() {
		host.pressBack();
		host.waitForDialog(host.app().getString(R.string.DoYouWantExit), 5000);
		host.clickDialog(AlertDialog.BUTTON_POSITIVE);
		// No activity is left and FactoryClass has no instance, so the session has ended.
		assertTrue(host.top() == null);
		assertTrue(FactoryClass.getInstance() == null);
	}

	@Test
	public void securityAndCareHome() throws Exception {
		host = new Host();
		host.signIn("demo.user", "demo1234");
		openEachTile(HomeScrn.class,
				new int[] { R.id.tvSecurity, R.id.tvCamera, R.id.tvCare, R.id.tvHistory, R.id.tvSecuritas, R.id.txt_settings },
				new Class<?>[] { AlarmScrn.class, CameraDetailsView.class, CareScrn.class, HistoryScrn.class, SecuritasScreen.class, SettingsScrn.class });
		exit();
	}

	@Test
	public void securityHomeWithPartialGuardService() throws Exception {
		host = withServices("secure.user", 1, 11);
		host.signIn("secure.user", "secure1234");
		openEachTile(MonitorHomeScrn.class,
				new int[] { R.id.tvSecurity, R.id.tvCamera, R.id.tvHistory, R.id.tvSecuritas, R.id.txt_settings },
				new Class<?>[] { AlarmScrn.class, CameraDetailsView.class, MonitorHistoryScrn.class, SecuritasInfoScreen.class, SettingsScrn.class });
		exit();
	}

	@Test
	public void careHomeWithoutGuardService() throws Exception {
		host = new Host();
		host.signIn("care.user", "care1234");
		openEachTile(SeniorHomeScrn.class,
				new int[] { R.id.tvCamera, R.id.tvCare, R.id.tvHistory, R.id.txt_settings },
				new Class<?>[] { CameraDetailsView.class, CareScrn.class, SeniorHistoryScrn.class, SettingsScrn.class });
		assertEquals(View.GONE, host.top().findViewById(R.id.lvSecuritas).getVisibility());
		exit();
	}

	@Test
	public void cameraHomeWithFullGuardService() throws Exception {
		host = withServices("view.user", 3, 10);
		host.signIn("view.user", "view1234");
		openEachTile(ViewHomeScreen.class,
				new int[] { R.id.tvCamera, R.id.tvHistory, R.id.tvSecuritas, R.id.txt_settings },
				new Class<?>[] { CameraDetailsView.class, ViewHistoryScrn.class, SecuritasScreen.class, SettingsScrn.class });
		exit();
	}
}
