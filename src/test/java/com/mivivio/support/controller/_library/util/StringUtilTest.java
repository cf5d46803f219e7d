/*
 * Checks the StringUtil span helpers, which style occurrences of the given pieces with bold,
 * colour or relative-size spans, and the one-sided trims. spans() reduces the spans of one type to
 * sorted start*100+end codes. The second test runs the helpers with an empty piece on a daemon
 * thread, so a search that never ends fails the test instead of hanging it.
 */
package com.mivivio.support.controller._library.util;

import static org.junit.Assert.*;

import android.graphics.*;
import android.text.*;
import android.text.style.*;

import java.util.Arrays;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

    /** Each span as start*100+end, sorted. */
    private static String spans(SpannableStringBuilder s, Class<?> type) {
        Object[] found = s.getSpans(0, s.length(), type);
        int[] at = new int[found.length];
        for (int i = 0; i < found.length; i++) at[i] = s.getSpanStart(found[i]) * 100 + s.getSpanEnd(found[i]);
        Arrays.sort(at);
        return Arrays.toString(at);
    }

    @Test
    public void stylesEveryOccurrenceAndTrims() {
        String text = "aaa ver aa ver";
        // The builder starts empty and the result equals the text, so the helper puts the text
        // into it itself.
        SpannableStringBuilder bold = StringUtil.makeSectionOfTextBold(new SpannableStringBuilder(), text, new String[]{"aa", "ver"});
        assertEquals(text, bold.toString());
        // In "aaa ver aa ver", "aa" matches at 0–2, at the overlapping 1–3 and at 8–10, giving 2,
        // 103 and 810; "ver" adds 407 and 1114.
        assertEquals("[2, 103, 407, 810, 1114]", spans(bold, StyleSpan.class));
        assertEquals(Typeface.BOLD, bold.getSpans(0, 1, StyleSpan.class)[0].getStyle());
        SpannableStringBuilder red = StringUtil.makeSectionOfTextColored(new SpannableStringBuilder(), text, new String[]{"ver"}, Color.RED);
        assertEquals("[407, 1114]", spans(red, ForegroundColorSpan.class));
        assertEquals(Color.RED, red.getSpans(4, 5, ForegroundColorSpan.class)[0].getForegroundColor());
        // Here the builder already holds the text, and the result still equals the text rather
        // than a doubled copy.
        SpannableStringBuilder big = StringUtil.makeSectionOfTextFontScaled(new SpannableStringBuilder(text), text, new String[]{"aa"}, 1.5f);
        assertEquals(text, big.toString());
        assertEquals("[2, 103, 810]", spans(big, RelativeSizeSpan.class));
        assertEquals(1.5f, big.getSpans(8, 9, RelativeSizeSpan.class)[0].getSizeChange(), 0f);

        // ltrim strips the leading spaces and tab but keeps the trailing newline, and rtrim keeps
        // the leading whitespace. The no-break space U+00A0 is not stripped, and rtrim of only
        // spaces gives an empty string.
        assertEquals("x y \n", StringUtil.ltrim(" \t x y \n"));
        assertEquals(" \t x y", StringUtil.rtrim(" \t x y \n"));
        assertEquals("\u00A0x", StringUtil.ltrim(" \u00A0x"));
        assertEquals("", StringUtil.rtrim("  "));
    }

    @Test
    public void anEmptyPieceStopsAtTheEndOfTheText() throws Exception {
        String[] empty = {""};
        Thread styling = new Thread(() -> {
            StringUtil.makeSectionOfTextBold(new SpannableStringBuilder(), "ver", empty);
            StringUtil.makeSectionOfTextFontScaled(new SpannableStringBuilder(), "ver", empty, 2f);
            StringUtil.makeSectionOfTextColored(new SpannableStringBuilder(), "ver", empty, Color.RED);
        });
        styling.setDaemon(true);
        styling.start();
        // Waits at most twenty seconds; the daemon flag stops a thread that is still searching
        // from holding the JVM open.
        styling.join(20000);
        assertFalse("still searching", styling.isAlive());
    }
}
