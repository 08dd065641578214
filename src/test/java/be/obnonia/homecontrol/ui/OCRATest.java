/*
 * Checks the OCRA response generator against one fixed answer. The hex key is built from an ASCII
 * digit string before the single call.
 */
package be.obnonia.homecontrol.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OCRATest {

	/** RFC 6287 Appendix C, time-based suite with a question, as the splash screen's suite. */
	@Test
	public void answersThePublishedTimeBasedVector() {
		// Each character is written as its hex character code, so '1' becomes "31", and the 64
		// characters give a 128-digit hex key.
		StringBuilder key = new StringBuilder();
		for (char c : "1234567890123456789012345678901234567890123456789012345678901234".toCharArray()) {
			key.append(Integer.toHexString(c));
		}
		assertEquals("95209754", OCRA.generateOCRA("OCRA-1:HOTP-SHA512-8:QN08-T1M", key.toString(), "", "0", "", "", "132d0b6"));
	}
}
