/*
 * A button that, when inflated from XML, reads a font name from the app's CFont attribute and
 * applies the matching typeface from TypefaceUtil. It falls back to "roboto-regular" when no font
 * is given.
 */
package com.mivivio.support.controller._library.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.mivivio.support.R;
import com.mivivio.support.controller._library.util.TypefaceUtil;

public class CButton extends Button
{

	/**
	 * Created from code without attributes, so no custom font is applied and the platform default
	 * typeface stays.
	 */
	public CButton(Context context)
	{
		super(context);
	}

	public CButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setCustomFont(context, attrs);
	}

	public CButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setCustomFont(context, attrs);
	}

	/**
	 * Sets a custom font from application-specific tag
	 */
	private void setCustomFont(Context context, AttributeSet attrs)
	{
		// Read font name from custom tag
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CFont);
		// Index 0 is the first attribute of the CFont styleable; it is null when the XML sets no
		// font.
		String fontName = typedArray.getString(0);
		if (fontName == null)
			setTypeface(TypefaceUtil.getTypeface(context, "roboto-regular"));
		else
			setTypeface(TypefaceUtil.getTypeface(context, fontName));
		// The TypedArray is returned to the pool only after the string has been read from it.
		typedArray.recycle();
	}

}
