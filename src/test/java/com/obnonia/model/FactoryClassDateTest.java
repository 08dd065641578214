/*
 * Checks that FactoryClass reads the server's /Date(millis+offset)/ strings and formats them as
 * date and time in the device zone.
 */
package com.obnonia.model;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

public class FactoryClassDateTest {

	/**
	 * The JVM default zone, saved so a zone set by a test is put back afterwards.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void readsTheServerDateWhateverItsOffset() {
		// The offset suffix does not change the instant; only the milliseconds are used.
		assertEquals(1894701480000L, FactoryClass.extractTimeStamp("/Date(1894701480000+0200)/"));
		assertEquals(1894701480000L, FactoryClass.extractTimeStamp("/Date(1894701480000-0500)/"));
	}

	@Test
	public void showsDateAndTimeInTheDeviceZone() {
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Brussels"));
		// 2030-01-15 09:58 UTC
		String date = "/Date(1894701480000+0000)/";
		assertEquals("15/01/2030", FactoryClass.getdateFromTS(date));
		// Brussels is one hour ahead of UTC in winter, so 09:58 UTC shows as 10:58.
		assertEquals("10:58", FactoryClass.getTimefromStamp(date));
	}
}
