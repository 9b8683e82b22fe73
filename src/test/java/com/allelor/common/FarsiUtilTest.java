/*
 * Checks FarsiUtil's conversions between Gregorian and Shamsi dates, its month lengths, its first
 * and last weekdays and its date reversal, each against fixed dates with known results.
 */
package com.allelor.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

public class FarsiUtilTest {

    @Test
    public void convertsBetweenGregorianAndShamsi() {
        assertEquals("1403/01/01", FarsiUtil.miladi2Shamsi("2024-03-20"));
        assertEquals("1368/10/11", FarsiUtil.miladi2Shamsi("1990-01-01"));
        assertEquals("1399/12/30", FarsiUtil.miladi2Shamsi("2021-03-20"));
        assertEquals("2025-03-20", FarsiUtil.shamsiToMiladi("1403/12/30"));
        // GregorianCalendar counts months from zero, so (2024, 3, 5) is 5 April 2024, which
        // converts to 1403/01/17.
        assertEquals("1403/01/17", FarsiUtil.date2Shamsi(new GregorianCalendar(2024, 3, 5).getTime()));
        assertTrue(FarsiUtil.CheckShamsiDate("1403/1/1"));
        assertFalse(FarsiUtil.CheckShamsiDate("no date"));
    }

    @Test
    public void countsMonthDaysAndWeekDays() {
        // Shamsi months are indexed from zero here. Index 11, the last month, has 30 days in 1403
        // and 29 in 1402, and index 12 lies outside the year and gives -1.
        assertEquals(31, FarsiUtil.getShamsiMonthDays(1403, 0));
        assertEquals(30, FarsiUtil.getShamsiMonthDays(1403, 6));
        assertEquals(30, FarsiUtil.getShamsiMonthDays(1403, 11));
        assertEquals(29, FarsiUtil.getShamsiMonthDays(1402, 11));
        assertEquals(-1, FarsiUtil.getShamsiMonthDays(1402, 12));
        // The Gregorian month is zero-based too: index 1 of leap year 2024 has 29 days.
        assertEquals(29, FarsiUtil.getMiladiMonthDays(2024, 1));

        assertEquals(6, FarsiUtil.getFirstWeekDay(2024, 3, false));
        assertEquals(4, FarsiUtil.getFirstWeekDay(1403, 0, true));
        assertEquals(5, FarsiUtil.getLastWeekDay(2024, 2, false));
        assertEquals(3, FarsiUtil.getLastWeekDay(2024, 12, false));
        assertEquals(6, FarsiUtil.getLastWeekDay(1403, 0, true));
        assertEquals(3, FarsiUtil.getLastWeekDay(1402, 11, true));
    }

    @Test
    public void reversesShamsiDates() {
        assertEquals("15/01/1403", FarsiUtil.reverseDate("1403/01/15", true));
        assertEquals("2024-03-20", FarsiUtil.reverseDate("2024-03-20", false));
    }
}
