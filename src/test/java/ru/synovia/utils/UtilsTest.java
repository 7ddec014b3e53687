/*
 * Checks both duration texts. The short form is m:ss, or h:mm:ss from an hour up, so 2818 gives
 * 46:58. The long form drops seconds once minutes exist and drops zero minutes: 3659 gives 1 ч.
 */
package ru.synovia.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class UtilsTest {
    @Test
    public void durationTexts() {
        assertEquals("0:00", Utils.parseDurationToShort(0));
        assertEquals("0:59", Utils.parseDurationToShort(59));
        assertEquals("46:58", Utils.parseDurationToShort(2818));
        assertEquals("1:00:00", Utils.parseDurationToShort(3600));
        assertEquals("1:02:03", Utils.parseDurationToShort(3723));

        assertEquals("45 сек", Utils.parseDurationToLong(45));
        assertEquals("46 мин", Utils.parseDurationToLong(2818));
        assertEquals("1 ч", Utils.parseDurationToLong(3659));
        assertEquals("1 ч 2 мин", Utils.parseDurationToLong(3723));
    }
}
