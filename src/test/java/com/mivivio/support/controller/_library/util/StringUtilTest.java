package com.mivivio.support.controller._library.util;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

    private static String starts(Spanned s, Object[] spans) {
        int[] at = new int[spans.length];
        for (int i = 0; i < spans.length; i++) at[i] = s.getSpanStart(spans[i]) * 100 + s.getSpanEnd(spans[i]);
        Arrays.sort(at);
        return Arrays.toString(at);
    }

    @Test
    public void stylesEveryOccurrence() {
        String text = "aaa ver aa ver";
        SpannableStringBuilder bold = StringUtil.makeSectionOfTextBold(new SpannableStringBuilder(), text, new String[]{"aa", "ver"});
        assertEquals(text, bold.toString());
        StyleSpan[] b = bold.getSpans(0, bold.length(), StyleSpan.class);
        assertEquals("[2, 103, 407, 810, 1114]", starts(bold, b));
        for (StyleSpan span : b) assertEquals(Typeface.BOLD, span.getStyle());

        SpannableStringBuilder red = StringUtil.makeSectionOfTextColored(new SpannableStringBuilder(), text, new String[]{"ver"}, Color.RED);
        ForegroundColorSpan[] c = red.getSpans(0, red.length(), ForegroundColorSpan.class);
        assertEquals("[407, 1114]", starts(red, c));
        assertEquals(Color.RED, c[0].getForegroundColor());

        SpannableStringBuilder big = StringUtil.makeSectionOfTextFontScaled(new SpannableStringBuilder(text), text, new String[]{"aa"}, 1.5f);
        assertEquals(text, big.toString());
        RelativeSizeSpan[] r = big.getSpans(0, big.length(), RelativeSizeSpan.class);
        assertEquals("[2, 103, 810]", starts(big, r));
        assertEquals(1.5f, r[0].getSizeChange(), 0f);
    }

    @Test
    public void trims() {
        assertEquals("x y \n", StringUtil.ltrim(" \t x y \n"));
        assertEquals(" \t x y", StringUtil.rtrim(" \t x y \n"));
        assertEquals("\u00A0x", StringUtil.ltrim(" \u00A0x"));
        assertEquals("", StringUtil.ltrim("  "));
        assertEquals("", StringUtil.rtrim("  "));
    }
}
