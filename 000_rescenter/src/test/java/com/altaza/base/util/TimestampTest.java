/*
 * Checks that a whole-second time 9999 days ahead survives a round trip through LXT seconds, and
 * that the LXT epoch maps to 0.
 */
package com.altaza.base.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimestampTest {

	@Test
	public void lxtTimeHoldsNowPlus9999Days() {
		// Milliseconds are dropped first, since LXT keeps only whole seconds.
		long millis = System.currentTimeMillis() / 1000 * 1000 + 9999 * 24 * 60 * 60 * 1000L;
		assertEquals(millis, Timestamp.toStandardTime(Timestamp.toLxtTime(millis)));
		assertEquals(0, Timestamp.toLxtTime(946684800000L));
	}
}
