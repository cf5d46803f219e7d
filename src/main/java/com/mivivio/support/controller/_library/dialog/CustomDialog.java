package com.mivivio.support.controller._library.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;

import com.mivivio.support.R;

/**
 * Holds one shared dialog across all callers; showing a new one replaces the reference to the
 * previous one.
 */
public class CustomDialog
{

	private static AlertDialog			alertDialog;

	public static void hide()
	{
		if (alertDialog != null && alertDialog.isShowing())
			try
			{
				alertDialog.cancel();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
	}

	public static boolean isShowing()
	{
		return alertDialog != null && alertDialog.isShowing();
	}

	public static void createAndShow(final AlertDialog.Builder builder)
	{
		// The static field is overwritten before show, so hide() afterwards targets this dialog
		// even when show throws.
		alertDialog = builder.create();
		try
		{
			alertDialog.show();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void showAlertDialog(Activity context, View view, boolean cancelable, DialogInterface.OnCancelListener listener)
	{
		showAlertDialog(context, view, cancelable, listener, (int) (context.getResources().getDimension(R.dimen.dialog_width) / context.getResources().getDisplayMetrics().density));
	}

	public static void showAlertDialog(Activity context, View view, boolean cancelable, DialogInterface.OnCancelListener listener, int width)
	{
		// The Holo MinWidth dialog theme is applied by wrapping the activity context.
		final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog_MinWidth));
		builder.setView(view);
		builder.setCancelable(cancelable);
		builder.setOnCancelListener(listener);
		// Any dialog already showing is cancelled first, so at most one is visible through this
		// class.
		hide();
		createAndShow(builder);
        // width is in dp and converted to pixels here.
        float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, context.getResources().getDisplayMetrics());
        // This must run after show, because before that the view has no window parents to resize.
        forceWrapContent(view, pixels);

	}

	/**
	 * Forces an alert dialog to ignore its parents' width restrictions by
	 * giving every parent up the tree the new width and centering it
	 * horizontally.
	 *
	 * @param v
	 *            Alert dialog container view
	 */
	static void forceWrapContent(View v, float px)
	{
		// Climb the tree up, changing every parent on the way
		do
		{
			ViewParent parent = v.getParent();

			if (parent != null)
			{
				View current;
				try
				{
					current = (View) parent;
				} catch (ClassCastException e)
				{
					break;
				}

				// Change the layout to be centered
				try
				{
					ViewGroup.LayoutParams params = current.getLayoutParams();

					if (params instanceof FrameLayout.LayoutParams)
						((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER_HORIZONTAL;
					else if (params instanceof WindowManager.LayoutParams)
						((WindowManager.LayoutParams) params).gravity = Gravity.CENTER_HORIZONTAL;
				} catch (ClassCastException e)
				{
					// Even when stopping early the layout is requested from the last ancestor that
					// was reached.
					v = current;
					break;
				}

				// Change the width to wrap your dialog contents
				current.getLayoutParams().width = (int) px;
				v = current;
			}
		} while (v.getParent() != null);

		// Redraw
		v.requestLayout();
	}
}
