/*
 * Checks DateTime's time-of-day text and its differences. GetDateTime gives hours and minutes with
 * seconds always 00. TimeDiffTime reads two date-and-time strings joined by a full-width comma and
 * returns the signed gap in milliseconds, even across midnight: 23:59:58 to 00:00:03 the next day
 * is 5000. Badly formed input gives 0 from TimeDiffTime and null from TimeDiffNowTime.
 */
package com.velnetro.sousvide.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DateTimeTest {
    private final DateTime dateTime = new DateTime();

    @Test
    public void timeOfDayAndDifferences() {
        assertTrue(dateTime.GetDateTime(), dateTime.GetDateTime().matches("\\d\\d:\\d\\d:00"));
        assertEquals(5000, dateTime.TimeDiffTime("2026/12/16，23:59:58", "2026/12/17，00:00:03"));
        assertEquals(-5000, dateTime.TimeDiffTime("2026/12/17，00:00:03", "2026/12/16，23:59:58"));
        assertTrue(dateTime.TimeDiffNowTime("00:00:00").matches("\\d+"));
        assertTrue(Integer.parseInt(dateTime.TimeDiffNowTime(dateTime.GetDateTime())) <= 1);
    }

    @Test
    public void parseFailures() {
        // With an ASCII comma in place of the full-width one, the strings fail to parse and the
        // difference is 0.
        assertEquals(0, dateTime.TimeDiffTime("2026/12/16,23:59:58", "2026/12/17,00:00:03"));
        assertNull(dateTime.TimeDiffNowTime("noon"));
    }
}
