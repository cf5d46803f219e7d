/*
 * Applies a span (bold, relative size or color) to every occurrence of each target string in a
 * SpannableStringBuilder, and trims whitespace from either end of a String. The span methods
 * search the plain text argument, not the builder, and fill an empty builder with that text first.
 * A builder that already holds text must line up with that text at the positions found, or setSpan
 * may throw for ranges past its end.
 */
package com.mivivio.support.controller._library.util;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

@SuppressWarnings("unused")
public class StringUtil {

    public static SpannableStringBuilder makeSectionOfTextBold(SpannableStringBuilder builder, String textToStyledBold, String[] targetStrings) {
        if (builder.length() == 0) {
            builder.append(textToStyledBold);
        }

        if(targetStrings.length != 0) {
            for (String targetedString : targetStrings) {
                int index = -1;
                // An empty target string matches at every position up to the end of the text, where
                // the loop stops; a longer one stops when indexOf returns -1.
                while (index < textToStyledBold.length()) {
                    index++;
                    // Searching again from one past the previous match start finds overlapping
                    // matches: "aa" in "aaa" is styled at 0 and at 1.
                    index = textToStyledBold.indexOf(targetedString, index);

                    int end = index + targetedString.length();

                    // indexOf returns -1 once no further match exists, which ends the search for
                    // this target.
                    if ( index < 0 || end < 0) break;

                    builder.setSpan(new StyleSpan(Typeface.BOLD), index, end, 0);
                }
            }
        }

        return builder;
    }

    public static SpannableStringBuilder makeSectionOfTextFontScaled(SpannableStringBuilder builder, String textToBeScaled, String[] targetStrings, float scaleTimes) {
        if (builder.length() == 0) {
            builder.append(textToBeScaled);
        }

        if(targetStrings.length != 0) {
            for (String targetedString : targetStrings) {
                int index = -1;
                // Same overlapping search as in makeSectionOfTextBold.
                while (index < textToBeScaled.length()) {
                    index++;
                    index = textToBeScaled.indexOf(targetedString, index);

                    int end = index + targetedString.length();

                    if ( index < 0 || end < 0) break;

                    builder.setSpan(new RelativeSizeSpan(scaleTimes), index, end, 0);
                }
            }
        }

        return builder;
    }

    public static SpannableStringBuilder makeSectionOfTextColored(SpannableStringBuilder builder, String textToBeColored, String[] targetStrings, int color) {
        if (builder.length() == 0) {
            builder.append(textToBeColored);
        }

        if(targetStrings.length != 0) {
            for (String targetedString : targetStrings) {
                int index = -1;
                // Same overlapping search as in makeSectionOfTextBold.
                while (index < textToBeColored.length()) {
                    index++;
                    index = textToBeColored.indexOf(targetedString, index);

                    int end = index + targetedString.length();

                    if ( index < 0 || end < 0) break;

                    builder.setSpan(new ForegroundColorSpan(color), index, end, 0);
                }
            }
        }

        return builder;
    }

    public static String ltrim(String source) {
        int i = 0;
        // Skips leading characters for which Character.isWhitespace holds; an empty or
        // all-whitespace string gives "".
        while (i < source.length() && Character.isWhitespace(source.charAt(i))) {
            i++;
        }
        return source.substring(i);
    }

    public static String rtrim(String source) {
        int i = source.length() - 1;
        // Walks back from the last character; i ends at -1 for an all-whitespace string, so
        // substring(0, 0) returns "".
        while (i >= 0 && Character.isWhitespace(source.charAt(i))) {
            i--;
        }
        return source.substring(0, i + 1);
    }

}
