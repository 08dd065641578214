/*
 * Drives the camera screens through Host as view.user, with server data edited per test through
 * withProperty or Host.data. openOverview and pick bring a test to a CameraScrn with its
 * recordings listed. Player callbacks that have no real media here are fired by hand through
 * VideoView shadows. Results are read from views, custom toasts and dialogs, and through client
 * from the server. Failures come from stopping the server, presetting player static state or
 * changing camera fields before sign-in.
 */
package be.obnonia.homecontrol.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import com.obnonia.model.FactoryClass;

import be.obnonia.homecontrol.Host;
import be.obnonia.homecontrol.R;

/**
 * Cameras as view.user (camera only: Living room with recordings 501 and 500, Garden with 502)
 * reaches them: the home screen's Camera tile, the overview, the camera screen and its players.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {

	/**
	 * Made by each test or by withProperty or withAnActiveAlarm; close() shuts it after every
	 * test.
	 */
	private Host host;

	@After
	public void close() {
		host.close();
	}

	/** The stand-in's data with a change to view.user's property. */
	private static Host withProperty(Consumer<JsonObject> change) throws Exception {
		// Every user named view.user gets the change on its first property, and the data is built
		// before the Host exists, so the app sees it from sign-in.
		return new Host(Host.data(data -> {
			for (JsonElement u : data.getAsJsonArray("users")) {
				if (u.getAsJsonObject().get("UserName").getAsString().equals("view.user")) {
					change.accept(u.getAsJsonObject().getAsJsonArray("properties").get(0).getAsJsonObject());
				}
			}
		}));
	}

	/** The stand-in's data with an active burglar alarm on view.user's property. */
	private static Host withAnActiveAlarm() throws Exception {
		// Appends one alarm object to the property's activeAlarms; its at value is the one the
		// alarm test formats for its expected date and time.
		return withProperty(p -> p.getAsJsonArray("activeAlarms").add(JsonParser.parseString("{\"at\": 1700000000000, \"ActiveAlarmStatus\": \"1\", \"EventSeq\": \"9002\","
				+ " \"AlarmType\": \"BA\", \"AlarmZoneDescription\": \"Front door\", \"SiaDescription\": \"Burglar Alarm\", \"AlarmNo\": \"78\","
				+ " \"ServiceID\": \"3\", \"AlarmZone\": \"1\", \"mediaDevices\": []}")));
	}

	private static JsonObject camera(JsonObject property, int index) {
		// Index 0 and 1 are Living room and Garden, the order the overview's first two slots show
		// them in.
		return property.getAsJsonArray("cameras").get(index).getAsJsonObject();
	}

	private ListView list() {
		// Uses the platform list id, so it finds the recordings list on CameraScrn and null on
		// screens without one.
		return (ListView) host.top().findViewById(android.R.id.list);
	}

	/** True when a toast with this text was shown since the last reset. */
	private static boolean toasted(String text) {
		// Matches only custom toasts whose tvToastHeader view carries the text; ShadowToast.reset
		// clears the record between checks.
		return ShadowToast.showedCustomToast(text, R.id.tvToastHeader);
	}

	/** A call of the app's client layer. */
	private static <T> T client(Callable<T> call) {
		try {
			// Wraps checked exceptions as assertion failures so client calls fit in runUntil
			// conditions.
			return call.call();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Signs in as view.user, opens the overview from the Camera tile and waits for its cameras. */
	private void openOverview() {
		host.signIn("view.user", "view1234");
		host.click(R.id.tvCamera);
		host.waitFor(CameraDetailsView.class, 10000);
		// The first camera slot becomes shown only once the overview has its cameras.
		host.runUntil("the cameras", 10000, () -> host.top().findViewById(R.id.rlCamera1).isShown());
	}

	/** Picks a camera of the overview and waits until its screen shows its recordings and is ready. */
	private CameraScrn pick(int slot, int recordings) {
		host.click(slot);
		CameraScrn screen = host.waitFor(CameraScrn.class, 10000);
		// Waits for the exact row count and an enabled View button together, so the returned
		// screen is both loaded and accepting taps.
		host.runUntil("the recordings", 10000, () -> list() != null && list().getChildCount() == recordings
				&& host.top().findViewById(R.id.btnView).isEnabled());
		return screen;
	}

	private VideoView startLiveView() {
		host.click(R.id.btnView);
		// The player screen's VideoView has the id surface.
		return (VideoView) host.waitFor(MediaPlayer_Last.class, 10000).findViewById(R.id.surface);
	}

	@Test
	public void cameraTileShowsTheCamerasWithThumbnailsAndOpensTheChosenOne() throws Exception {
		host = new Host();
		openOverview();
		assertTrue(host.texts().contains("Living room"));
		assertTrue(host.texts().contains("Garden"));
		// view.user has only two cameras, so the third slot stays hidden.
		assertFalse(host.top().findViewById(R.id.rlCamera3).isShown());
		assertNotNull(((ImageView) host.top().findViewById(R.id.imgThumb2)).getDrawable());
		CameraScrn screen = pick(R.id.rlCamera2, 1);
		assertEquals(3, FactoryClass.WhichDeviceSeq);
		// The overview hands its thumbnail bytes to the camera screen in the imageByte extra; they
		// must equal the thumbnail file byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/standin/thumb.png")), screen.getIntent().getByteArrayExtra("imageByte"));
		assertEquals("Garden", ((TextView) screen.findViewById(R.id.tvCameraName)).getText().toString());
		assertTrue(host.texts().contains(host.string(R.string.RecentRecordings)));
		assertEquals(1, Host.mostLines(list(), R.id.tvRecordDate, R.id.tvRecordTime));
	}

	@Test
	public void liveViewPlaysTheStreamKeepsItsTimeStampFreshAndReportsAFailedPlayback() throws Exception {
		host = new Host();
		openOverview();
		pick(R.id.rlCamera1, 2);
		VideoView video = startLiveView();
		MediaPlayer_Last player = (MediaPlayer_Last) host.top();
		String url = player.getIntent().getStringExtra("VideoUrl");
		// The URL must match the expected rtsp form, be the text of the file named by
		// videofilename and be what the VideoView was given.
		assertTrue(url, url.matches("rtsp://stream\\.example:1935/live/000E8F112205\\.sdp\\?000E8F112205\\.sdp&\\d{14}&tok[0-9A-F]{16}"));
		assertEquals(url, new String(Files.readAllBytes(Paths.get(player.getIntent().getStringExtra("videofilename"))), "UTF-8"));
		assertEquals(url, shadowOf(video).getVideoURIString());
		assertTrue(player.findViewById(R.id.rvthumbnail).isShown());
		// No stream plays here, so the prepared callback is fired by hand; the thumbnail overlay
		// must then hide and playback start.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		assertFalse(player.findViewById(R.id.rvthumbnail).isShown());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		// Polls the client's updateTimeStamp until it returns non-null.
		host.runUntil("the time stamp refresh", 5000, () -> client(() -> FactoryClass.getInstance().updateTimeStamp(false, null)) != null);
		// mWaitCount passing 20 shows the time stamp loop kept running while the video played.
		host.runUntil("the time stamp loop to run on", 5000, () -> CameraScrn.mWaitCount > 20);
		// A playback error must close the player, back to CameraScrn, with the CommunicationsFail
		// toast.
		shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		host.waitFor(CameraScrn.class, 5000);
		assertTrue(toasted(host.string(R.string.CommunicationsFail)));
	}

	@Test
	public void aGoodPlaybackAfterAFailedOneReportsNoFailure() throws Exception {
		host = new Host();
		// The static is set before anything opens; a playback that prepares and is then left with
		// Back must still show no CommunicationsFail toast.
		FactoryClass.mPLayerfinshVlue = 3;
		openOverview();
		pick(R.id.rlCamera1, 2);
		shadowOf(startLiveView()).getOnPreparedListener().onPrepared(null);
		host.pressBack();
		host.waitFor(CameraScrn.class, 5000);
		assertFalse(toasted(host.string(R.string.CommunicationsFail)));
	}

	@Test
	public void aFreshlyStartedStreamWaitsAndTellsWhenBandwidthIsShort() throws Exception {
		host = withProperty(p -> {
			// Camera 0's stream was started 5 seconds ago, camera 1 is streaming and bandwidth is
			// short: View first shows the notice with the count 2 on CameraScrn, then the player
			// opens within 30 seconds.
			camera(p, 0).addProperty("SecondsSinceLastStartStreamCmd", 5);
			camera(p, 1).addProperty("Streaming", true);
			p.getAsJsonObject("streaming").addProperty("BandwidthSufficient", false);
		});
		openOverview();
		pick(R.id.rlCamera1, 2);
		host.click(R.id.btnView);
		String notice = host.string(R.string.Therearecurrently) + " 2 " + host.string(R.string.StreamingStatusMore);
		host.runUntil("the bandwidth notice", 10000, () -> host.texts().contains(notice));
		assertTrue(host.top() instanceof CameraScrn);
		host.waitFor(MediaPlayer_Last.class, 30000);
	}

	@Test
	public void aStreamStartedNineSecondsAgoPlaysAfterItsLastShortWait() throws Exception {
		// At 9 seconds since the last start command the player must open within startLiveView's
		// 10-second wait.
		host = withProperty(p -> camera(p, 0).addProperty("SecondsSinceLastStartStreamCmd", 9));
		openOverview();
		pick(R.id.rlCamera1, 2);
		startLiveView();
	}

	@Test
	public void theLiveStreamPageGoesFullscreenWhenItsVideoAsks() throws Exception {
		host = new Host();
		// Launched alone, without sign-in, since only its WebView's chrome client is exercised.
		LiveStream stream = host.launch(LiveStream.class);
		View video = new View(stream);
		// A current WebView asks with the two-argument call.
		shadowOf((WebView) stream.findViewById(R.id.WVwvHistory)).getWebChromeClient().onShowCustomView(video, () -> { });
		// The custom view sits in a container added to the decor view, hence the grandparent
		// check, and the window must gain FLAG_FULLSCREEN.
		assertEquals(stream.getWindow().getDecorView(), video.getParent().getParent());
		assertTrue((stream.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// Back removes that container from the decor view and must not finish the page.
		host.pressBack();
		assertNull(video.getParent().getParent());
		assertFalse(stream.isFinishing());
	}

	@Test
	public void recordRunsTheTimelineAndReadsTheRecordingsAgainWhenItEnds() throws Exception {
		host = new Host();
		openOverview();
		pick(R.id.rlCamera1, 2);
		host.click(R.id.btnRecord);
		assertTrue(host.texts().contains(host.string(R.string.recording)));
		// Two seconds of looper time move the timeline forward while the list still holds the two
		// recordings.
		host.run(2000);
		assertTrue(((ProgressBar) host.top().findViewById(R.id.timeline)).getProgress() > 0);
		assertEquals(2, list().getCount());
		// The list reloads when the timeline ends. A frame that lays it out once the recordings
		// have arrived, before their message is handled, finds the count it was last told of.
		host.runUntil("the timeline's last tick", 60000, () -> ((CameraScrn) host.top()).mSeekDuration == 300);
		ListAdapter shown = list().getAdapter();
		// Runs main-looper tasks one at a time until the list gets a new adapter, stopping right
		// there; the short sleeps give background threads time to post.
		while (list().getAdapter() == shown) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			Thread.sleep(5);
		}
		// A second without running the looper lets the recordings arrive while their message stays
		// queued.
		Thread.sleep(1000);
		ListView list = list();
		// Laying the list out one pixel shorter gives it a new size, so a layout pass runs now,
		// inside the window the comment above describes.
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() - 1);
		host.runUntil("the timeline to end", 60000, () -> !host.top().findViewById(R.id.timeline).isShown());
		// The reread list must then hold three recordings.
		host.runUntil("the new recording", 10000, () -> list().getCount() == 3);
		assertTrue(host.texts().contains(host.string(R.string.Record)));
	}

	/** Picks the first camera of the overview, taps the second of its recordings and returns the player once it has the clip. */
	private VideoView openClip() throws Exception {
		host = new Host();
		openOverview();
		pick(R.id.rlCamera1, 2);
		// The second row, position 1, is recording 500.
		list().performItemClick(list().getChildAt(1), 1, 1);
		host.step();
		VideoView video = (VideoView) host.waitFor(MediaPlayerView.class, 5000).findViewById(R.id.VideoView);
		// The player gets its clip URI only after a while, hence the wait.
		host.runUntil("the clip", 10000, () -> shadowOf(video).getVideoURIString() != null);
		return video;
	}

	@Test
	public void tappingARecordingPlaysItsClip() throws Exception {
		VideoView video = openClip();
		String clip = host.server.url() + "/clips/500.mp4";
		assertEquals(clip, shadowOf(video).getVideoURIString());
		// Registers a one-second clip with no preparation delay so the shadow MediaPlayer can
		// prepare it; the screen's prepared listener must then start it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(1000, 0));
		MediaPlayer mp = new MediaPlayer();
		mp.setDataSource(clip);
		mp.prepare();
		shadowOf(video).getOnPreparedListener().onPrepared(mp);
		assertTrue(mp.isPlaying());
		host.pressBack();
		host.waitFor(CameraScrn.class, 5000);
	}

	@Test
	public void aClipThePlayerCannotPlayIsDownloadedAndPlayed() throws Exception {
		VideoView video = openClip();
		// An error on a clip brings the Unsupportedstream dialog; OK downloads the clip to a local
		// file, which the player then plays by path.
		shadowOf(video).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		host.waitForDialog(host.string(R.string.Unsupportedstream), 5000);
		host.clickDialog(AlertDialog.BUTTON_POSITIVE);
		host.runUntil("the downloaded clip", 10000, () -> shadowOf(video).getVideoPath() != null);
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/standin/clip.mp4")), Files.readAllBytes(Paths.get(shadowOf(video).getVideoPath())));
	}

	@Test
	public void closingTheAlarmPopupAfterAFailedPlaybackReportsNoFailure() throws Exception {
		host = withAnActiveAlarm();
		// With an active alarm, picking a camera shows the alarm popup; closing it with Back must
		// report no failure even with the static preset.
		FactoryClass.mPLayerfinshVlue = 3;
		openOverview();
		host.click(R.id.rlCamera1);
		host.waitFor(CustomDialogClass.class, 10000);
		host.pressBack();
		host.waitFor(CameraScrn.class, 5000);
		assertFalse(toasted(host.string(R.string.CommunicationsFail)));
	}

	@Test
	public void aUserNotPermittedToViewCamerasCanNeitherPlayNorWatch() throws Exception {
		host = new Host(Host.data(data -> {
			for (JsonElement u : data.getAsJsonArray("users")) {
				// Every user, view.user included, loses permission to view cameras.
				u.getAsJsonObject().addProperty("IsPermittedToViewCameras", false);
			}
		}));
		openOverview();
		pick(R.id.rlCamera1, 2);
		// Without permission the Video label is absent, and both a recording tap and View give
		// refusal toasts while the screen stays put.
		assertFalse(host.texts().contains(host.string(R.string.Video)));
		list().performItemClick(list().getChildAt(0), 0, 0);
		host.run(500);
		assertTrue(toasted(host.string(R.string.CannotPlayVideo)));
		host.click(R.id.btnView);
		assertTrue(toasted(host.string(R.string.CannotInitiateRecording)));
		assertTrue(host.top() instanceof CameraScrn);
	}

	@Test
	public void privacyModeOrASilentCameraStopsLiveViewAndRecord() throws Exception {
		host = withProperty(p -> {
			// Camera 0 in privacy mode and camera 1 last polled 120 seconds ago; both must refuse
			// View and Record with their toasts, and Record must not show the timeline.
			camera(p, 0).addProperty("PrivacyEnabled", 1);
			camera(p, 1).addProperty("SecondsToLastPoll", 120);
		});
		openOverview();
		pick(R.id.rlCamera1, 2);
		host.click(R.id.btnView);
		assertTrue(toasted(host.string(R.string.PrivacyStatusEnabled)));
		// Cleared so the Record check cannot pass on the toast View just showed.
		ShadowToast.reset();
		host.click(R.id.btnRecord);
		assertTrue(toasted(host.string(R.string.PrivacyStatusEnabled)));
		host.pressBack();
		host.waitFor(CameraDetailsView.class, 5000);
		pick(R.id.rlCamera2, 1);
		host.click(R.id.btnView);
		assertTrue(toasted(host.string(R.string.CameraCannotCommunicating)));
		ShadowToast.reset();
		host.click(R.id.btnRecord);
		assertTrue(toasted(host.string(R.string.CameraCannotCommunicating)));
		host.run(500);
		assertTrue(host.top() instanceof CameraScrn);
		assertFalse(host.top().findViewById(R.id.timeline).isShown());
	}

	@Test
	public void withTheServerGoneEachActionSaysSo() throws Exception {
		host = new Host();
		openOverview();
		pick(R.id.rlCamera1, 2);
		// With the server stopped each action fails its own way: a clip tap toasts
		// CheckConnection, View toasts ReqstCantProcss and stays enabled, Record shows
		// RecordCantInit without a timeline.
		host.server.stop();
		list().performItemClick(list().getChildAt(0), 0, 0);
		host.runUntil("the clip's failure", 10000, () -> toasted(host.string(R.string.CheckConnection)));
		host.waitFor(CameraScrn.class, 5000);
		host.click(R.id.btnView);
		host.runUntil("the refusal", 10000, () -> toasted(host.string(R.string.ReqstCantProcss)));
		assertTrue(host.top().findViewById(R.id.btnView).isEnabled());
		host.click(R.id.btnRecord);
		host.waitForDialog(host.string(R.string.RecordCantInit), 10000);
		assertFalse(host.top().findViewById(R.id.timeline).isShown());
	}

	@Test
	public void anActiveAlarmOnTheCameraScreenIsShownAndAcknowledged() throws Exception {
		host = withAnActiveAlarm();
		openOverview();
		host.click(R.id.rlCamera1);
		host.waitFor(CustomDialogClass.class, 10000);
		// The alarm's at value in the /Date(ms+offset)/ form; the expected date and time texts are
		// formatted from it by FactoryClass.
		String date = "/Date(1700000000000+0000)/";
		assertTrue(host.texts().contains(FactoryClass.getdateFromTSSpace(date)));
		assertTrue(host.texts().contains(FactoryClass.getTimefromStamp(date)));
		assertTrue(host.texts().contains(host.string(R.string.Burgular)));
		// Respond must acknowledge the alarm on the server, seen when the active alarm read has
		// length 0.
		host.click(R.id.respond);
		host.runUntil("the alarm to be acknowledged", 10000, () -> client(() -> FactoryClass.getInstance().getActiveAlarm(true, 0)).AlarmLength == 0);
	}

	@Test
	public void helpSwitchesTopicsSettingsOpensAndBackReturnsToAWorkingHomeScreen() throws Exception {
		host = new Host();
		openOverview();
		pick(R.id.rlCamera1, 2);
		host.click(R.id.btnInfo);
		host.waitFor(HCameraSrn.class, 5000);
		assertTrue(host.texts().contains(host.string(R.string.HelpCamera)));
		host.click(R.id.tvRecord);
		assertTrue(host.texts().contains(host.string(R.string.HelpCameraRecord)));
		host.pressBack();
		host.waitFor(CameraScrn.class, 5000);
		host.click(R.id.txt_settings);
		host.waitFor(SettingsScrn.class, 5000);
		host.pressBack();
		host.waitFor(CameraScrn.class, 5000);
		host.pressBack();
		host.waitFor(CameraDetailsView.class, 5000);
		host.pressBack();
		// Back from the overview reaches the home screen, and after a second of looper time the
		// Camera tile must open the overview again.
		host.waitFor(ViewHomeScreen.class, 5000);
		host.run(1000);
		host.click(R.id.tvCamera);
		host.waitFor(CameraDetailsView.class, 5000);
	}
}
