/*
 * Drives the app's screens in Robolectric tests against a local server, keeping a list of activity
 * controllers as the back stack. Every action ends in step, which advances the main looper by the
 * real time elapsed, opens the screens that were started, closes finishing ones and hands their
 * results down. Static fields of the app are put back to their first values for each Host, and any
 * crash or exit attempt by app code on any thread is turned into a failed assertion on the test
 * thread. Each test builds one Host, drives it, and must call close.
 */
package be.obnonia.homecontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.obnonia.model.FactoryClass;

import be.obnonia.homecontrol.ui.HomeScrn;
import be.obnonia.homecontrol.ui.LoginScreen;
import be.obnonia.homecontrol.ui.MonitorHomeScrn;
import be.obnonia.homecontrol.ui.SeniorHomeScrn;
import be.obnonia.homecontrol.ui.ViewHomeScreen;
import standin.StandInServer;

/**
 * The host's part of a run: the stand-in server, and a task of activities that are started,
 * paused, resumed, finished and handed their results the way Android does it, with the main
 * looper and its clock moving in step with real time.
 */
public class Host {

	/**
	 * Started on a free port by the constructor and stopped in close; its url is published as the
	 * system property homecontrol.server.
	 */
	public final StandInServer server;
	/** Intents for other apps, such as the browser. */
	public final List<Intent> external = new ArrayList<Intent>();
	/**
	 * The back stack, bottom first; index for index it matches requestCodes, and start and finish
	 * are the only places that change both.
	 */
	private final List<ActivityController<? extends Activity>> task = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * -1 marks a screen not started for a result, so finish hands nothing down for it.
	 */
	private final List<Integer> requestCodes = new ArrayList<Integer>();
	/**
	 * Written by the uncaught exception handler and checkExit on any thread, read and cleared by
	 * guard on the test thread; volatile so those writes are seen.
	 */
	private static volatile Throwable crash;

	// The app's static fields as a new process has them, restored for each run.
	private static final Map<Field, Object> FRESH = new HashMap<Field, Object>();

	static {
		// Loading each compiled class of the two packages with initialization, then reading its
		// static non-final fields, records the values they hold right after class setup; nested
		// classes are files too and load by their $ names. Needs target/classes under the working
		// directory, else listFiles gives null and class loading fails.
		try {
			for (String folder : new String[] { "be/obnonia/homecontrol/ui", "com/obnonia/model" }) {
				for (File file : new File("target/classes/" + folder).listFiles()) {
					String name = folder.replace('/', '.') + "." + file.getName().replace(".class", "");
					for (Field field : Class.forName(name, true, Host.class.getClassLoader()).getDeclaredFields()) {
						// Final fields are skipped because Field.set on a static final field
						// throws.
						if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
							field.setAccessible(true);
							FRESH.put(field, field.get(null));
						}
					}
				}
			}
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Only the recorded reference is put back, so an object that was changed in place, such as a
	 * filled collection, stays changed.
	 */
	private static void freshStatics() throws IOException {
		try {
			for (Map.Entry<Field, Object> field : FRESH.entrySet()) {
				field.getKey().set(null, field.getValue());
			}
		} catch (IllegalAccessException e) {
			// Wrapped as IOException so the constructors' throws clause covers it.
			throw new IOException(e);
		}
	}

	static {
		// The app's crash handler ends the process; in a run that would end the test JVM, so the
		// host refuses exits the app asks for and fails the run instead.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkPermission(Permission permission, Object context) {
			}

			@Override
			public void checkExit(int status) {
				// Walks the stack of the thread asking to exit; an exit with no frame from the ui
				// package, such as the test runner's own, goes through.
				for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
					if (frame.getClassName().startsWith("be.obnonia.homecontrol.ui.")) {
						// Recorded first so guard fails the run on the test thread, then the
						// SecurityException stops the exit in the calling thread.
						crash = new AssertionError("the app ended the process in " + Thread.currentThread().getName() + " from " + frame);
						throw new SecurityException("the host keeps the process");
					}
				}
			}
		});
	}
	/**
	 * When the last step ran; step advances the looper clock by the real time since then.
	 */
	private long lastStep = System.currentTimeMillis();

	public Host() throws IOException {
		this(null);
	}

	/** With the stand-in serving the given data file instead of stubs/standin/data.json. */
	public Host(Path data) throws IOException {
		// Statics are reset before anything of the app runs, so values left by a previous Host in
		// the same JVM are not seen.
		freshStatics();
		server = data == null ? StandInServer.start(0) : StandInServer.start(0, data);
		System.setProperty("homecontrol.server", server.url());
	}

	/** A copy of the stand-in's data file with a change made to it. */
	public static Path data(Consumer<JsonObject> change) throws IOException {
		// The file is read from the working directory; the change edits the parsed tree in place
		// before it is written to a temp file removed when the JVM exits.
		JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/standin/data.json")), "UTF-8")).getAsJsonObject();
		change.accept(data);
		Path file = Files.createTempFile("standin", ".json");
		file.toFile().deleteOnExit();
		Files.write(file, data.toString().getBytes("UTF-8"));
		return file;
	}

	/** The first property of a user in a data file. */
	public static JsonObject property(JsonObject data, String user) {
		for (JsonElement u : data.getAsJsonArray("users")) {
			if (u.getAsJsonObject().get("UserName").getAsString().equals(user)) {
				// Matches UserName exactly and takes properties[0]; a user with an empty
				// properties array throws from Gson.
				return u.getAsJsonObject().getAsJsonArray("properties").get(0).getAsJsonObject();
			}
		}
		throw new AssertionError("no user " + user);
	}

	public void close() {
		// Screens are torn down from the top down, skipping those already destroyed.
		for (int i = task.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = task.get(i);
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		server.stop();
		// The closed screens' workers end once the server is gone; what they post is delivered
		// now, so none of it reaches a later run in the same test.
		long end = System.currentTimeMillis() + 3000;
		// Waits at most 3 seconds, running the main looper every 20 ms while app threads are busy.
		while (System.currentTimeMillis() < end && appWorking()) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		System.clearProperty("homecontrol.server");
	}

	/** Whether a thread other than this one runs the app's code and is not asleep. */
	private static boolean appWorking() {
		// A thread counts as idle when its top frame is a sleep call or it has no stack; this
		// thread is never counted.
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			StackTraceElement[] stack = t.getValue();
			if (t.getKey() == Thread.currentThread() || stack.length == 0 || stack[0].getMethodName().equals("sleep")) {
				continue;
			}
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith("be.obnonia.homecontrol.ui.")) {
					return true;
				}
			}
		}
		return false;
	}

	public Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts an activity as the launcher would. */
	public <T extends Activity> T launch(Class<T> activity) {
		// -1 as request code: a launcher start wants no result.
		start(new Intent(app(), activity), -1);
		step();
		return activity.cast(top());
	}

	public Activity top() {
		return task.isEmpty() ? null : task.get(task.size() - 1).get();
	}

	/**
	 * Signs in on LoginScreen as a user would and returns the home screen it opens, once it has
	 * loaded: a user taps a tile after that, and the home screen's load sets shared state (the
	 * subscription) that the screen a tile opens reads.
	 */
	public Activity signIn(String user, String password) {
		launch(LoginScreen.class);
		((EditText) top().findViewById(R.id.txtUserName)).setText(user);
		pressEnter(R.id.txtPassword, password);
		// Up to 30 seconds, since sign-in makes several server calls before any home screen is
		// started.
		runUntil("a home screen", 30000, () -> top() instanceof HomeScrn || top() instanceof MonitorHomeScrn
				|| top() instanceof SeniorHomeScrn || top() instanceof ViewHomeScreen);
		// The home screen counts as loaded once pbhome is gone or hidden; shown is false for a
		// missing view too.
		runUntil("the home screen to load", 15000, () -> !shown(R.id.pbhome));
		return top();
	}

	/** Types text into a field and presses Enter there. */
	public void pressEnter(int field, String text) {
		EditText edit = (EditText) top().findViewById(field);
		edit.setText(text);
		// Both key down and key up are sent, so a listener acting on either one sees Enter.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		step();
	}

	/**
	 * The browser's part of a sign-in page: the page the WebView on top loaded is asked of the
	 * stand-in without following redirects, and the redirect's target is reported as loaded.
	 */
	public void followRedirect() throws IOException {
		String url = shadowOf(webView(top().getWindow().getDecorView())).getLastLoadedUrl();
		// The status is read only for the failure message; a reply without a Location header fails
		// the run.
		HttpURLConnection connection = (HttpURLConnection) new URL(FactoryClass.serverUrl(url)).openConnection();
		connection.setInstanceFollowRedirects(false);
		int status = connection.getResponseCode();
		String location = connection.getHeaderField("Location");
		connection.disconnect();
		if (location == null) {
			throw new AssertionError(url + " answered " + status + " without a redirect");
		}
		pageFinished(location);
	}

	/** The WebView on top reports a page as loaded, as a browser does at the end of a redirect. */
	public void pageFinished(String url) {
		WebView web = webView(top().getWindow().getDecorView());
		// Calls the WebViewClient the screen set, the way a browser would when the final page of a
		// redirect ends.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		step();
	}

	/**
	 * Depth-first search that returns the first WebView found, or null when the window has none.
	 */
	private static WebView webView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView web = webView(((ViewGroup) v).getChildAt(i));
				if (web != null) {
					return web;
				}
			}
		}
		return null;
	}

	/** The user switches to another app, such as the browser a screen opened, and comes back. */
	public void leaveAndReturn() {
		ActivityController<? extends Activity> c = task.get(task.size() - 1);
		c.pause().stop();
		// A screen that finished itself while stopped is destroyed here but stays in the task; the
		// following step sees it finishing, removes it and resumes the one below.
		if (c.get().isFinishing()) {
			c.destroy();
		} else {
			c.restart().start().resume();
		}
		step();
	}

	/** Runs until the condition holds; fails after the timeout. */
	public void runUntil(String what, long timeoutMs, BooleanSupplier condition) {
		// step runs before the first check, so even a zero timeout tests the condition once.
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			step();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + "; showing " + describe());
			}
			sleep(20);
		}
	}

	/** Runs for a while. */
	public void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			step();
			sleep(20);
		}
		// A last step after the deadline runs what fell due in the final sleep.
		step();
	}

	/** Runs until the given screen is on top and returns it. */
	public <T extends Activity> T waitFor(final Class<T> activity, long timeoutMs) {
		runUntil(activity.getSimpleName(), timeoutMs, () -> activity.isInstance(top()));
		return activity.cast(top());
	}

	/** Runs until a dialog with the given text is showing and returns it. */
	public Dialog waitForDialog(final String text, long timeoutMs) {
		// The text must equal the whole text of one shown view of the dialog; a part of a longer
		// text does not match.
		runUntil("a dialog with \"" + text + "\"", timeoutMs, () -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains(text));
		return dialog();
	}

	/** The dialog showing now, or null. */
	public Dialog dialog() {
		// Only the latest dialog is looked at; an older one still showing under it is not found.
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The texts of the latest toast shown since the last call (empty if none); the toast is then forgotten. */
	public static List<String> toast() {
		Toast t = ShadowToast.getLatestToast();
		List<String> texts = new ArrayList<String>();
		// A toast with its own view is read with collectAll, which unlike collect does not require
		// isShown; otherwise the toast's plain text is used.
		if (t != null && t.getView() != null) {
			collectAll(t.getView(), texts);
		} else if (t != null) {
			texts.add(ShadowToast.getTextOfLatestToast());
		}
		// Reset so the next call sees only toasts shown after this one.
		ShadowToast.reset();
		return texts;
	}

	public void pressBack() {
		Activity a = top();
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		step();
	}

	/** Presses a button of the dialog showing now. */
	public void clickDialog(int whichButton) {
		((android.app.AlertDialog) dialog()).getButton(whichButton).performClick();
		step();
	}

	public void click(int id) {
		View v = top().findViewById(id);
		if (v == null) {
			throw new AssertionError("no view " + id + " on " + describe());
		}
		v.performClick();
		step();
	}

	/** The texts of the views shown in a window, in layout order. */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	/** The most lines that any of the given texts takes in a list's rows on screen. */
	public static int mostLines(ViewGroup list, int... ids) {
		int most = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			for (int id : ids) {
				most = Math.max(most, ((TextView) list.getChildAt(i).findViewById(id)).getLineCount());
			}
		}
		return most;
	}

	/** The text of a view of the screen on top. */
	public String text(int id) {
		return ((TextView) top().findViewById(id)).getText().toString();
	}

	/** Whether a view of the screen on top is there and visible. */
	public boolean shown(int id) {
		View v = top().findViewById(id);
		return v != null && v.getVisibility() == View.VISIBLE;
	}

	/** Whether the stand-in answered a request that starts with the given method and path. */
	public boolean sent(String request) {
		// A prefix match: a request given as a method with a shorter path matches every longer
		// path under it.
		return server.requests().stream().anyMatch(r -> r.startsWith(request));
	}

	/** The value the app keeps under "" in a preferences file, or null. */
	public String stored(String file) {
		return app().getSharedPreferences(file, 0).getString("", null);
	}

	/** A string of the app's resources. */
	public String string(int id) {
		return app().getString(id);
	}

	public List<String> texts() {
		return texts(top().getWindow().getDecorView());
	}

	public String describe() {
		Activity a = top();
		return (a == null ? "nothing" : a.getClass().getSimpleName() + " " + texts())
				+ (dialog() == null ? "" : " with dialog " + texts(dialog().getWindow().getDecorView()));
	}

	/** Draws a window to a PNG (needs native graphics). */
	public static void screenshot(View root, File file) throws Exception {
		// At least 1 by 1 pixel, so a window not laid out yet (width or height 0) still gives a
		// bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** One turn of the host: due messages run, started screens open, finished ones close. */
	public void step() {
		long now = System.currentTimeMillis();
		// For example, if the last step was 1000 ms ago, messages posted with delays due within
		// that second run now; Math.max keeps a clock that went back from giving a negative
		// duration.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - lastStep)));
		lastStep = now;
		boolean changed = true;
		// Repeats until one pass changes nothing, since a screen just opened may start another or
		// finish at once.
		while (changed) {
			changed = false;
			if (!task.isEmpty()) {
				IntentForResult started;
				// Each start is taken from the top screen's queue, and the application's matching
				// record is consumed too so it does not stay queued.
				while ((started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
					shadowOf(app()).getNextStartedActivity();
					Intent intent = started.intent;
					// Only explicit intents for the app's own package become screens here; an
					// implicit one or another app's goes to external.
					if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app().getPackageName())) {
						start(intent, started.requestCode);
					} else {
						external.add(intent);
					}
					changed = true;
				}
			}
			// One finishing screen per pass, since finish shifts the indices; the outer loop comes
			// back for the rest.
			for (int i = task.size() - 1; i >= 0; i--) {
				Activity a = task.get(i).get();
				if (a.isFinishing()) {
					finish(i);
					changed = true;
					break;
				}
			}
			// Runs what the lifecycle calls of this pass posted before deciding whether another
			// pass is needed.
			shadowOf(Looper.getMainLooper()).idle();
		}
		guard();
	}

	private void start(Intent intent, int requestCode) {
		// With CLEAR_TOP the topmost screen of the same class and all above it are finished, each
		// handing its result down as it goes, and a new instance is then built on top.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = task.size() - 1; i >= 0; i--) {
				if (task.get(i).get().getComponentName().equals(intent.getComponent())) {
					while (task.size() > i) {
						task.get(task.size() - 1).get().finish();
						finish(task.size() - 1);
					}
					break;
				}
			}
		}
		Activity below = top();
		if (below != null && !below.isFinishing()) {
			// Pausing before the new screen is created and stopping it after it is up follows
			// Android's order for a screen being covered.
			task.get(task.size() - 1).pause();
		}
		Class<? extends Activity> cls = activityClass(intent);
		ActivityController<? extends Activity> c;
		// Screens start loads in onCreate, some before they create the handler the results go to.
		// A device's network is never faster than that; the stand-in answers under its monitor, so
		// holding it keeps the answers back until the screen is up.
		synchronized (server) {
			c = Robolectric.buildActivity(cls, intent).setup();
		}
		// Stopped only while still live; a screen that finished during the new one's setup is left
		// to step.
		if (below != null && !below.isFinishing() && !below.isDestroyed()) {
			task.get(task.size() - 1).stop();
		}
		task.add(c);
		requestCodes.add(requestCode);
		guard();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private void finish(int index) {
		ActivityController<? extends Activity> c = task.remove(index);
		int requestCode = requestCodes.remove(index);
		Activity a = c.get();
		// Checked after the removal: for 3 screens, finish(2) leaves 2, so index 2 equals the new
		// size and the removed screen was the top.
		boolean wasTop = index == task.size();
		if (!a.isDestroyed()) {
			c.pause().stop().destroy();
		}
		if (wasTop && !task.isEmpty()) {
			ActivityController<? extends Activity> below = task.get(task.size() - 1);
			if (requestCode >= 0) {
				// receiveResult matches the finished screen's intent to its request code and calls
				// onActivityResult on the screen below.
				shadowOf(below.get()).receiveResult(c.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
			}
			// A screen below that is finishing too is not resumed; the next pass of step closes
			// it.
			if (!below.get().isFinishing()) {
				below.restart().start().resume();
			}
		}
	}

	/** A crash on any thread fails the run instead of ending the process. */
	private void guard() {
		if (crash != null) {
			Throwable t = crash;
			crash = null;
			throw new AssertionError("the app crashed", t);
		}
		// Installed again on every call, so any default handler set in between is replaced by this
		// one.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash = e);
	}

	private static void collect(View v, List<String> texts) {
		// A hidden view is skipped with its whole subtree, and empty texts are left out.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence text = ((TextView) v).getText();
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}

	private static void collectAll(View v, List<String> texts) {
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectAll(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// An interrupt fails the run instead of being swallowed.
			throw new AssertionError(e);
		}
	}
}
