/*
 * Tests of the guard booking screens through Host, with the helpers above the tests doing the
 * tapping. securitas loads data, signs in and waits until New booking is enabled; pick pages
 * CalendarView month by month and taps the enabled cell for the day; confirm picks start then end
 * and taps Confirm. Results are checked on screen through rows, toasts and dialogs, and on the
 * server through FactoryClass's booking list. Every date is an offset from today, so assertions
 * hold on any day the tests run.
 */
package be.obnonia.homecontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Path;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.obnonia.model.AllBookingElement;
import com.obnonia.model.FactoryClass;

import be.obnonia.homecontrol.Host;
import be.obnonia.homecontrol.R;

/**
 * Guard bookings for demo.user (services 10 and 11): SecuritasScreen from the home screen's tile,
 * new, edited and deleted bookings with dates picked in CalendarView, and the booking rules.
 * Bookings are London days and the app compares them with today, so the device zone is London
 * and every date is built from today.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuardBookingsTest {

	/**
	 * Pattern of the date fields in booking rows, also used to build the expected strings.
	 */
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	/**
	 * The tests show this same message both for a start after the end and for a start in the past.
	 */
	private static final String AFTER_END = "The start date must not be after the end date.";
	private Host host;
	private TimeZone zone;

	@Before
	public void londonDevice() {
		// Saves the JVM's default zone so close can restore it; without that, later tests in the
		// same JVM would run in London time.
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
	}

	@After
	public void close() {
		// host stays null when a test fails before securitas or new Host assigns it.
		if (host != null) {
			host.close();
		}
		TimeZone.setDefault(zone);
	}

	private static LocalDate day(int fromToday) {
		// Today in London plus an offset, e.g. day(-1) is yesterday, matching the device zone set
		// in londonDevice.
		return LocalDate.now(ZoneId.of("Europe/London")).plusDays(fromToday);
	}

	/** demo.user's data with its bookings replaced: {startInDays, days} each, ids from 1. */
	private static Path bookings(int[]... bookings) throws Exception {
		return Host.data(json -> {
			JsonArray list = new JsonArray();
			for (int i = 0; i < bookings.length; i++) {
				// For {14, 7} the first entry is {"BookingID": 1, "startInDays": 14, "days": 7};
				// the listing test shows days counted inclusively, so {30, 2} lists as day 30 to
				// day 31.
				list.add(JsonParser.parseString("{\"BookingID\": " + (i + 1) + ", \"startInDays\": " + bookings[i][0] + ", \"days\": " + bookings[i][1] + "}"));
			}
			// Replaces the bookings array of the first property of the first user in "users".
			property(json).add("bookings", list);
		});
	}

	private static JsonObject property(JsonObject json) {
		return json.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("properties").get(0).getAsJsonObject();
	}

	/** Signs in as demo.user, taps the Securitas tile and waits for the screen to load. */
	private void securitas(Path data) throws Exception {
		host = new Host(data);
		host.signIn("demo.user", "demo1234");
		host.click(R.id.tvSecuritas);
		SecuritasScreen s = host.waitFor(SecuritasScreen.class, 5000);
		// New booking becomes enabled only once the screen has loaded, so the test uses it as the
		// load signal.
		host.runUntil("the Securitas screen to load", 15000, () -> s.findViewById(R.id.btnNewBooking).isEnabled());
	}

	private void newBooking() {
		host.click(R.id.btnNewBooking);
		NewBookingScreen n = host.waitFor(NewBookingScreen.class, 10000);
		// Cancel is enabled only once the booking list has loaded, so it serves as the ready
		// signal here.
		host.runUntil("the booking list", 10000, () -> n.findViewById(R.id.btnCancel).isEnabled());
	}

	/** Opens the calendar from a date field, moves to the day's month, picks the day; returns the month it opened on. */
	private YearMonth pick(int field, LocalDate day) {
		host.click(field);
		CalendarView c = host.waitFor(CalendarView.class, 5000);
		// The header is parsed as a full month name and year in the default locale, the same form
		// the calendar shows.
		YearMonth opened = YearMonth.parse(((TextView) c.findViewById(R.id.currentMonth)).getText(), DateTimeFormatter.ofPattern("MMMM yyyy"));
		// n is the month distance from the opened month to the target; each pass taps next or
		// previous and moves n one step toward zero, e.g. March to May gives two next taps.
		for (long n = opened.until(YearMonth.from(day), ChronoUnit.MONTHS); n != 0; n -= Long.signum(n)) {
			host.click(n > 0 ? R.id.nextMonth : R.id.prevMonth);
		}
		GridView grid = (GridView) c.findViewById(R.id.calendar);
		for (int i = 0; i < grid.getChildCount(); i++) {
			Button cell = (Button) grid.getChildAt(i);
			// Only enabled cells are taken, so a disabled cell that shows the same number is
			// skipped and the first selectable one is tapped.
			if (cell.isEnabled() && cell.getText().toString().equals(String.valueOf(day.getDayOfMonth()))) {
				cell.performClick();
				// Picking a day closes the calendar; waiting for NewBookingScreen keeps the next
				// tap on the right screen.
				host.waitFor(NewBookingScreen.class, 5000);
				return opened;
			}
		}
		throw new AssertionError("no day " + day + " in the calendar");
	}

	private void confirm(LocalDate start, LocalDate end) {
		pick(R.id.txtStartDate, start);
		pick(R.id.txtEndDate, end);
		// Start is picked before end, in that order, for every case.
		host.click(R.id.btnConfirm);
	}

	/** The booking rows shown, each as "start end". */
	private List<String> rows() {
		ListView list = (ListView) host.top().findViewById(android.R.id.list);
		List<String> rows = new ArrayList<String>();
		// Counts only laid-out children, so the fixed 360 by 720 dp screen sets how many rows can
		// be seen.
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(text(list.getChildAt(i), R.id.tvDate).trim() + " " + text(list.getChildAt(i), R.id.tvEndDate).trim());
		}
		return rows;
	}

	private View row(LocalDate start) {
		ListView list = (ListView) host.top().findViewById(android.R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			// Rows are matched by their start date text, so two bookings with the same start would
			// return the first one.
			if (text(list.getChildAt(i), R.id.tvDate).trim().equals(start.format(DAY))) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no booking from " + start + " in " + rows());
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String booking(int start, int end) {
		return day(start).format(DAY) + " " + day(end).format(DAY);
	}

	private void waitForRows(String... rows) {
		// Polls until the rows equal the expected list exactly, in the same order.
		host.runUntil("the bookings " + Arrays.asList(rows), 15000, () -> rows().equals(Arrays.asList(rows)));
	}

	private static AllBookingElement onServer(int id) throws Exception {
		// Reads the list from the server on each call and returns null when no booking has the id,
		// which the delete test uses as proof of removal.
		for (AllBookingElement b : FactoryClass.getInstance().getAllBookingList(true, true).allbooking) {
			if (b.BookingID == id) {
				return b;
			}
		}
		return null;
	}

	@Test
	public void securitasTileShowsAddressTestStatusAndBookings() throws Exception {
		securitas(null);
		List<String> texts = host.texts();
		assertTrue(texts.toString(), texts.contains("12 Example Street\nBrussels\nBelgium\n1000"));
		assertTrue(texts.contains("Valid"));
		assertTrue(texts.contains("Currently monitored by Securitas"));
		waitForRows(booking(-1, 1), booking(14, 20));
		assertEquals(1, Host.mostLines((ListView) host.top().findViewById(android.R.id.list), R.id.tvDate, R.id.tvEndDate));
	}

	@Test
	public void partialServiceTileShowsInfoScreenWithAddress() throws Exception {
		// A services list without 10 makes the Securitas tile open the info screen instead of the
		// booking screen.
		host = new Host(Host.data(json -> property(json).add("services", JsonParser.parseString("[1, 3, 9, 11]"))));
		host.signIn("demo.user", "demo1234");
		host.click(R.id.tvSecuritas);
		host.waitFor(SecuritasInfoScreen.class, 5000);
		host.runUntil("the risk address", 10000, () -> host.texts().contains("12 Example Street\nBrussels\nBelgium\n1000"));
	}

	@Test
	public void newBookingPickedInCalendarIsCreatedAndListed() throws Exception {
		securitas(null);
		newBooking();
		confirm(day(30), day(32));
		host.waitFor(SecuritasScreen.class, 5000);
		// The default data holds bookings from day -1 to 1 and from day 14 to 20; the new booking
		// is listed after them by start date.
		waitForRows(booking(-1, 1), booking(14, 20), booking(30, 32));
	}

	@Test
	public void newBookingRulesRefuseWithTheirMessagesAndAskAboutToday() throws Exception {
		securitas(bookings(new int[] {14, 7}));
		newBooking();
		confirm(day(5), day(3));
		assertEquals(Arrays.asList(AFTER_END), Host.toast());
		confirm(day(-1), day(1));
		assertEquals(Arrays.asList(AFTER_END), Host.toast());
		confirm(day(1), day(1).plusYears(1));
		assertEquals(Arrays.asList("The new booking must fall within the next twelve months."), Host.toast());
		confirm(day(20), day(25));
		assertEquals(Arrays.asList("Bookings must not overlap."), Host.toast());
		// A booking that starts today is not refused but has to be confirmed in a dialog.
		confirm(day(0), day(2));
		host.waitForDialog("Do you want to create a booking that starts today?", 1000);
		host.clickDialog(AlertDialog.BUTTON_NEGATIVE);
		// The negative answer must leave the server with only the original booking.
		assertEquals(1, FactoryClass.getInstance().getAllBookingList(true, true).allbooking.size());
		// The picked dates stay in the fields, so tapping Confirm again asks the same question.
		host.click(R.id.btnConfirm);
		host.clickDialog(AlertDialog.BUTTON_POSITIVE);
		host.waitFor(SecuritasScreen.class, 5000);
		waitForRows(booking(0, 2), booking(14, 20));
	}

	@Test
	public void editChangesTheDatesOnTheServerAndInTheList() throws Exception {
		securitas(null);
		row(day(14)).findViewById(R.id.tvEdit).performClick();
		host.waitFor(NewBookingScreen.class, 5000);
		// The calendar opens on the month of the booking's current start, which pick returns.
		assertEquals(YearMonth.from(day(14)), pick(R.id.txtStartDate, day(15)));
		pick(R.id.txtEndDate, day(22));
		host.click(R.id.btnConfirm);
		host.waitFor(SecuritasScreen.class, 5000);
		waitForRows(booking(-1, 1), booking(15, 22));
		AllBookingElement b = onServer(2);
		// The server's StartDate and EndDate values are turned into London days by day(String)
		// before comparing.
		assertEquals(booking(15, 22), day(b.StartDate) + " " + day(b.EndDate));
	}

	@Test
	public void editLocksAStartedBookingsStartAndRefusesAPastEndOrAnOverlap() throws Exception {
		securitas(null);
		row(day(-1)).findViewById(R.id.tvEdit).performClick();
		NewBookingScreen n = host.waitFor(NewBookingScreen.class, 5000);
		host.runUntil("the booking list", 10000, () -> n.findViewById(R.id.btnCancel).isEnabled());
		// The booking started yesterday, so its start date field is disabled.
		assertFalse(n.findViewById(R.id.txtStartDate).isEnabled());
		pick(R.id.txtEndDate, day(-1));
		host.click(R.id.btnConfirm);
		assertEquals(Arrays.asList(AFTER_END), Host.toast());
		// An end on day 14 reaches into the booking that starts that day.
		pick(R.id.txtEndDate, day(14));
		host.click(R.id.btnConfirm);
		assertEquals(Arrays.asList("Bookings must not overlap."), Host.toast());
	}

	@Test
	public void deleteFromAllBookingsRemovesAFutureBooking() throws Exception {
		securitas(null);
		host.click(R.id.btnAllBooking);
		host.waitFor(AllBookingsScreen.class, 5000);
		waitForRows(booking(-1, 1), booking(14, 20));
		assertEquals(1, Host.mostLines((ListView) host.top().findViewById(android.R.id.list), R.id.tvDate, R.id.tvEndDate));
		// A started booking keeps its row but has its delete control hidden.
		assertEquals(View.INVISIBLE, row(day(-1)).findViewById(R.id.tvDelete).getVisibility());
		row(day(14)).findViewById(R.id.tvDelete).performClick();
		host.waitForDialog("Do you want to delete this booking?", 1000);
		host.clickDialog(AlertDialog.BUTTON_POSITIVE);
		View spinner = host.top().findViewById(R.id.progressbarSpinner);
		host.runUntil("the list fetched again", 10000, () -> spinner.getVisibility() != View.VISIBLE);
		assertEquals(Arrays.asList(booking(-1, 1)), rows());
		assertEquals(null, onServer(2));
	}

	/** All bookings listing three future one-day bookings. */
	private void threeInAllBookings() throws Exception {
		securitas(bookings(new int[] {5, 1}, new int[] {10, 1}, new int[] {20, 1}));
		host.click(R.id.btnAllBooking);
		host.waitFor(AllBookingsScreen.class, 5000);
		waitForRows(booking(5, 5), booking(10, 10), booking(20, 20));
	}

	@Test
	public void deleteRemovesTheTappedRowAtOnce() throws Exception {
		threeInAllBookings();
		row(day(10)).findViewById(R.id.tvDelete).performClick();
		// The stand-in holds its answer, so the list shows the row removed before it is fetched again.
		synchronized (host.server) {
			host.clickDialog(AlertDialog.BUTTON_POSITIVE);
			waitForRows(booking(5, 5), booking(20, 20));
		}
	}

	@Test
	public void failedDeleteKeepsTheBookingListed() throws Exception {
		threeInAllBookings();
		// With the server stopped the delete request fails, and the row must come back or stay.
		host.server.stop();
		row(day(10)).findViewById(R.id.tvDelete).performClick();
		host.clickDialog(AlertDialog.BUTTON_POSITIVE);
		host.runUntil("the failure", 10000, () -> Host.toast().contains("Connection failed. Please try again."));
		waitForRows(booking(5, 5), booking(10, 10), booking(20, 20));
	}

	@Test
	public void listsKeepCurrentAndUpcomingBookingsByStartAndSecuritasShowsThree() throws Exception {
		securitas(bookings(new int[] {30, 2}, new int[] {-10, 3}, new int[] {5, 2}, new int[] {20, 2}, new int[] {10, 2}));
		// The booking from day -10 for 3 days ended on day -8 and is dropped; the rest are sorted
		// by start whatever the input order, and this screen shows only the first three.
		waitForRows(booking(5, 6), booking(10, 11), booking(20, 21));
		assertTrue(host.texts().contains("Personal monitoring"));
		host.click(R.id.btnAllBooking);
		host.waitFor(AllBookingsScreen.class, 5000);
		waitForRows(booking(5, 6), booking(10, 11), booking(20, 21), booking(30, 31));
	}

	@Test
	public void withoutASuccessfulTestNewBookingIsRefused() throws Exception {
		securitas(Host.data(json -> property(json).add("testStatus", JsonParser.parseString("{\"HasAnySuccessfulTest\": false, \"TestRequired\": true}"))));
		assertTrue(host.texts().contains("NOK: at least one sensor failed the test"));
		host.click(R.id.btnNewBooking);
		host.waitForDialog("You cannot create bookings at the moment.", 5000);
		host.clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(host.top() instanceof SecuritasScreen);
	}

	@Test
	public void newBookingAsksAgainAfterAFailedTestStatusCheck() throws Exception {
		securitas(null);
		host.server.stop();
		// A second tap must also reach the failure toast, so a failed check does not leave the
		// button stuck.
		for (int tap = 1; tap <= 2; tap++) {
			host.click(R.id.btnNewBooking);
			host.runUntil("the failure of tap " + tap, 10000, () -> Host.toast().contains("Connection failed. Please try again."));
		}
	}

	/** The London day of a /Date(ms+0000)/ value. */
	private static String day(String json) {
		// \D* drops the leading non-digits, (\d+) keeps the first digit run and .* drops the rest,
		// so "/Date(1000+0000)/" gives 1000.
		long ms = Long.parseLong(json.replaceAll("\\D*(\\d+).*", "$1"));
		return java.time.Instant.ofEpochMilli(ms).atZone(ZoneId.of("Europe/London")).toLocalDate().format(DAY);
	}
}
