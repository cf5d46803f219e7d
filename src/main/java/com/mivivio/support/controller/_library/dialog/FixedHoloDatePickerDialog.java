/*
 * A DatePickerDialog that forces the spinner-style date picker. After the superclass builds the
 * dialog, reflection finds the DatePicker's internal delegate. If that delegate is not the spinner
 * delegate, it is replaced with a newly built one, and the picker is re-initialised with the
 * requested date. Reflection errors during the swap are thrown to the caller.
 */
package com.mivivio.support.controller._library.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

public final class FixedHoloDatePickerDialog extends DatePickerDialog
{
	public FixedHoloDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) throws
																																																																						ClassNotFoundException,
																																																																						IllegalAccessException, NoSuchMethodException,
																																																																						InvocationTargetException, InstantiationException
	{
		super(context, callBack, year, monthOfYear, dayOfMonth);

		// Replace the date picker's delegate with the spinner one
		final Field mDelegateField = this.findField(DatePicker.class, Class.forName("android.widget.DatePicker$DatePickerDelegate"), "mDelegate");
		final Object delegate = mDelegateField.get(this.getDatePicker());
		final Class<?> spinnerDelegateClass = Class.forName("android.widget.DatePickerSpinnerDelegate");
		// The swap runs only when the current delegate is some other class, such as the calendar
		// delegate; otherwise the dialog is left as the superclass built it.
		if (delegate.getClass() != spinnerDelegateClass)
		{
			mDelegateField.set(this.getDatePicker(), null);
			// The old delegate's child views are cleared so that only the new spinner layout
			// remains inside the picker.
			this.getDatePicker().removeAllViews();
			final Constructor<?> spinnerDelegateConstructor = spinnerDelegateClass.getDeclaredConstructor(DatePicker.class, Context.class, AttributeSet.class,
																																																		int.class, int.class);
			spinnerDelegateConstructor.setAccessible(true);
			// The arguments are the owning picker, the dialog context, no attribute set, the
			// default datePickerStyle attribute and no style resource.
			final Object spinnerDelegate = spinnerDelegateConstructor.newInstance(this.getDatePicker(), context, null, android.R.attr.datePickerStyle, 0);
			mDelegateField.set(this.getDatePicker(), spinnerDelegate);
			// The new delegate starts empty, so it needs the date and this dialog as its change
			// listener again.
			this.getDatePicker().init(year, monthOfYear, dayOfMonth, this);
			this.getDatePicker().setCalendarViewShown(false);
			this.getDatePicker().setSpinnersShown(true);
		}
	}

	/**
	 * Returns the named declared field, or else the first declared field whose type equals
	 * fieldClass. Either way it is made accessible. Returns null when neither lookup matches.
	 */
	private Field findField(Class<?> objectClass, Class<?> fieldClass, String expectedName)
	{
		try
		{
			Field field = objectClass.getDeclaredField(expectedName);
			field.setAccessible(true);
			return field;
		} catch (NoSuchFieldException e)
		{
			/* ignore */
		}

		// search for it
		for (Field searchField : objectClass.getDeclaredFields())
			if (searchField.getType() == fieldClass)
			{
				searchField.setAccessible(true);
				return searchField;
			}

		return null;
	}

}
