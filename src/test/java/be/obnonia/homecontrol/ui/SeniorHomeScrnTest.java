/*
 * Checks the care home screen for care.user: the user and property names, the alarm line, and the
 * latest care event with its type, location and time. It also covers an empty history and an event
 * that enters the history after the first load. Each test signs in through Host, waits for the
 * pbhome progress bar to leave, then reads text views. The last test changes server state through
 * FactoryClass and gets a reload by going to settings and back.
 */
package be.obnonia.homecontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.obnonia.model.FactoryClass;

import java.text.SimpleDateFormat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import be.obnonia.homecontrol.Host;
import be.obnonia.homecontrol.R;

@RunWith(RobolectricTestRunner.class)
public class SeniorHomeScrnTest {

	private Host host;

	@After
	public void close() {
		host.close();
	}

	/**
	 * Loading counts as done once pbhome is hidden or gone, within 15 seconds.
	 */
	private void waitForLoad() {
		host.runUntil("the screen to load", 15000, () -> host.top().findViewById(R.id.pbhome).getVisibility() != View.VISIBLE);
	}

	@Test
	public void showsTheLatestCareEvent() throws Exception {
		// Taken before sign-in, because the data places events in minutes before now. 600 minutes
		// is 36,000,000 ms, so the shown time must lie within two minutes of start minus that.
		long start = System.currentTimeMillis();
		host = new Host();
		host.signIn("care.user", "care1234");
		waitForLoad();
		assertEquals("Jo", host.text(R.id.tvUser));
		assertEquals("Mum's place", host.text(R.id.tvProperty));
		assertEquals(host.string(R.string.NoActiveAlarm), host.text(R.id.tvAlert));
		// The newest care event in the data: a help alarm 600 minutes ago, raised by the user.
		assertEquals(host.string(R.string.LastCareEvent), host.text(R.id.tvGateWayStatus));
		assertEquals(host.string(R.string.HlpAlarm), host.text(R.id.tvType));
		assertEquals("Jo", host.text(R.id.tvLocation));
		// Date and time are shown in two views. They are joined and parsed to the minute in the
		// device zone, so the two-minute margin covers the dropped seconds and the time spent
		// signing in.
		long shown = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(host.text(R.id.tvRecordDate) + " " + host.text(R.id.tvRecordTime)).getTime();
		assertTrue(Math.abs(shown - (start - 600 * 60000L)) < 2 * 60000L);
	}

	@Test
	public void withoutCareEventsItSaysSoAndHidesTheDetails() throws Exception {
		// An empty history array leaves no care event to show.
		host = new Host(Host.data(data -> Host.property(data, "care.user").add("history", new JsonArray())));
		host.signIn("care.user", "care1234");
		waitForLoad();
		assertEquals(host.string(R.string.NoEvents), host.text(R.id.tvGateWayStatus));
		assertEquals(View.GONE, host.top().findViewById(R.id.tvType).getVisibility());
		assertEquals(View.GONE, host.top().findViewById(R.id.tvLocation).getVisibility());
		assertEquals(View.GONE, host.top().findViewById(R.id.tvRecordDate).getVisibility());
	}

	@Test
	public void theFirstCareEventIsShownInFullOnTheNextReload() throws Exception {
		// The history is empty, but an active help alarm from five minutes ago exists, so the
		// first load still shows no event.
		host = new Host(Host.data(data -> {
			Host.property(data, "care.user").add("history", new JsonArray());
			Host.property(data, "care.user").getAsJsonArray("activeAlarms").add(JsonParser.parseString("{\"minutesAgo\": 5, \"ActiveAlarmStatus\": \"1\", "
					+ "\"EventSeq\": \"9101\", \"AlarmType\": \"HA\", \"AlarmZoneDescription\": \"No Location\", \"SiaDescription\": \"Help Alarm\", "
					+ "\"AlarmNo\": \"78\", \"ServiceID\": \"9\", \"AlarmZone\": \"0\", \"mediaDevices\": []}"));
		}));
		host.signIn("care.user", "care1234");
		waitForLoad();
		assertEquals(host.string(R.string.NoEvents), host.text(R.id.tvGateWayStatus));
		// The help alarm is answered, on another phone, and goes into the history.
		FactoryClass.getInstance().respondToAlarm(true, "78");
		// Opening settings and going back makes the home screen load again, and that reload should
		// show the answered alarm as the latest event.
		host.click(R.id.txt_settings);
		host.waitFor(SettingsScrn.class, 5000);
		host.pressBack();
		host.waitFor(SeniorHomeScrn.class, 5000);
		// Waits on the text, because the reload finishes some time after the screen returns.
		host.runUntil("the care event", 15000, () -> host.text(R.id.tvGateWayStatus).equals(host.string(R.string.LastCareEvent)));
		assertEquals(host.string(R.string.HlpAlarm), host.text(R.id.tvType));
		assertEquals(View.VISIBLE, host.top().findViewById(R.id.tvType).getVisibility());
		assertEquals(View.VISIBLE, host.top().findViewById(R.id.tvRecordDate).getVisibility());
	}
}
