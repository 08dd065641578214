/*
 * Launches SplashScreen under Robolectric with native graphics and runs the main looper until
 * another screen is on top or a dialog appears. It then prints what shows and renders it to a PNG.
 * The Host is closed even when the 60-second wait fails.
 */
package be.obnonia.homecontrol;

import android.app.Dialog;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import be.obnonia.homecontrol.ui.SplashScreen;

/**
 * Starts the app the way its host does: the stand-in server, then SplashScreen until it hands
 * over. Prints the screen then showing and draws it to target/start.png. Kept out of the test
 * run; start it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		final Host host = new Host();
		try {
			host.launch(SplashScreen.class);
			host.runUntil("the splash screen to hand over", 60000,
					() -> !(host.top() instanceof SplashScreen) || host.dialog() != null);
			host.run(500);
			System.out.println("Showing: " + host.describe());
			Dialog dialog = host.dialog();
			// A dialog has its own window, so when one is up its decor view is drawn instead of
			// the screen beneath it.
			Host.screenshot((dialog != null ? dialog.getWindow() : host.top().getWindow()).getDecorView(), new File("target/start.png"));
			System.out.println("Drawn to target/start.png");
		} finally {
			host.close();
		}
	}
}
