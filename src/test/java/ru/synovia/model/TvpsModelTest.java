/*
 * Checks that setTime keeps the hour and minute from several start formats. Text without a time,
 * or null, gives an empty string.
 */
package ru.synovia.model;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TvpsModelTest {
    private static String time(String tvDateStart) {
        TvpsModel model = new TvpsModel();
        model.setTime(tvDateStart);
        return model.getTime();
    }

    @Test
    public void startTimeIsTheFirstHourAndMinuteOfTheSentStart() {
        assertEquals("05:30", time("14.06.2018 05:30:00"));
        assertEquals("23:05", time("2018-06-14T23:05:00+03:00"));
        // A one-digit hour is padded: 7:15 gives 07:15.
        assertEquals("07:15", time("7:15"));
        assertEquals("", time("скоро"));
        assertEquals("", time(null));
    }
}
