/*
 * A subclass of the AppCompat AlertDialog that only forwards its three constructors to the
 * superclass; they are protected, so only subclasses or classes in this package can create
 * instances.
 */
package com.mivivio.support.controller._library.customView;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class CAlertDialog extends AlertDialog
{

	protected CAlertDialog(Context context)
	{
		super(context);
	}

	protected CAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
	}

	protected CAlertDialog(Context context, int themeResId)
	{
		super(context, themeResId);
	}

}
