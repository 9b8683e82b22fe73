/*
 * Checks that TextUtil.formatText returns text without $X{...} patterns unchanged and rewrites
 * each pattern, turning $D{} Gregorian dates into Shamsi dates.
 */
package com.allelor.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class TextUtilTest {

    @Test
    public void formatsPatternsAndLeavesPlainTextAlone() {
        assertEquals("plain, text; as it is", TextUtil.formatText("plain, text; as it is"));
        assertEquals("1403/01/01 \ufffd\ufffd ", TextUtil.formatText("$D{2024-03-20}"));
        assertEquals("10:30 \ufffd\ufffd 12:00  x  \ufffd\ufffd\ufffd\ufffd 5  \ufffd\ufffd\ufffd\ufffd 6 ",
                TextUtil.formatText("$T{10:30},$T{12:00},$S{x},$t{5},$c{6}"));
    }
}
