/*
 * A base fragment for screens hosted in MenuActivity. It forwards menu and action bar calls to
 * that activity, whose cast fails for any other host. Each resume shows the action bar and menu
 * again.
 */
package com.mivivio.support.controller._library.menu;

import com.mivivio.support.controller._library.BaseFragment;

public class MenuFragment extends BaseFragment
{

	public void showMenu(boolean show)
	{
		((MenuActivity) this.getActivity()).showMenu(show);
	}

	@Override
	public void showActionBar(boolean show)
	{
		((MenuActivity) this.getActivity()).showActionBar(show);
	}

	public void setActionBarTitle(String title)
	{
		((MenuActivity) this.getActivity()).setActionBarTitle(title);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Showing the action bar again inflates a new custom view, so a title has to be set after
		// this call.
		this.showActionBar(true);
		this.showMenu(true);
		this.setWindowFullscreen(false);
		this.setWindowLayoutLimits(true);
	}
}
