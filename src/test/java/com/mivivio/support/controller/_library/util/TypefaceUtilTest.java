/*
 * Checks that TypefaceUtil.getTypeface finds roboto-regular and gives null for an unknown name. It
 * also checks that CTextView, CButton and CEditText use the font named in their fontName
 * attribute, or Roboto Regular when the attribute is absent.
 */
package com.mivivio.support.controller._library.util;

import static com.mivivio.support.TestSupport.context;
import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.mivivio.support.R;
import com.mivivio.support.controller._library.customView.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class TypefaceUtilTest {

    private static AttributeSet font(String name) {
        return Robolectric.buildAttributeSet().addAttribute(R.attr.fontName, name).build();
    }

    @Test
    public void customViewsTakeTheNamedFontOrRobotoRegular() {
        Context c = context();
        Typeface roboto = TypefaceUtil.getTypeface(c, "roboto-regular");
        assertNotNull(roboto);
        assertNull(TypefaceUtil.getTypeface(c, "comic"));
        AttributeSet none = Robolectric.buildAttributeSet().build();
        // An unknown font name leaves the view without Roboto; only a missing attribute falls back
        // to it.
        assertNotSame(roboto, new CTextView(c, font("comic")).getTypeface());
        // assertSame holds only because getTypeface returns the same instance each time for a
        // given name.
        assertSame(roboto, new CTextView(c, font("roboto-regular")).getTypeface());
        assertSame(roboto, new CTextView(c, none).getTypeface());
        assertSame(roboto, new CButton(c, none).getTypeface());
        assertSame(roboto, new CEditText(c, none).getTypeface());
    }
}
