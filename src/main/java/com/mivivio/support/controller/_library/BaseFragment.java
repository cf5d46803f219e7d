package com.mivivio.support.controller._library;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mivivio.support.controller.app.AppManager;

/**
 * Base fragment that forwards window, action bar and keyboard helpers to the host; the host must
 * be a BaseActivity or the casts throw ClassCastException.
 */
public class BaseFragment extends Fragment {

    public AppManager appManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appManager = AppManager.getInstance(getContext());

        // Turns off the action bar show/hide animation so showActionBar takes effect immediately.
        if (getActionBar() != null) {
            getActionBar().setShowHideAnimationEnabled(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // From the first pause on, the instance is retained across configuration changes instead
        // of being recreated.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();

    }



    /**
     * Get Activity Actionbar
     *
     * @return
     */
    public ActionBar getActionBar() {
        // Returns null when the host has no support action bar, so callers must check.
        return ((BaseActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Set window layout limits
     */
    public void setWindowLayoutLimits(boolean isFullscreen) {

        ((BaseActivity)getActivity()).setWindowLayoutLimits(isFullscreen);

    }


    /**
     * Set window fullscreen
     */
    public void setWindowFullscreen(boolean isFullscreen) {

        ((BaseActivity)getActivity()).setWindowFullscreen(isFullscreen);

    }


    /**
     * Show / Hide Activity Actionbar
     * @param show
     */
    public void showActionBar(boolean show) {

        ((BaseActivity) getActivity()).showActionBar(show);

    }


    /**
     * Get LayoutView themed
     *
     * @param inflater
     * @param container
     * @param theme_id
     * @param layout_xml_id
     * @return
     */
    public View getThemedView(LayoutInflater inflater, ViewGroup container, @StyleRes int theme_id, @LayoutRes int layout_xml_id)  {
        // Wraps the activity context with the given theme so only this inflated layout uses it,
        // not the whole activity.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), theme_id);
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
        return localInflater.inflate(layout_xml_id, container, false);
    }


    /**
     * Reload a fragment
     *
     * @param fragment
     */
    public void reload(Fragment fragment) {

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Detaching then attaching the same fragment tears down and rebuilds its view, which
        // forces onCreateView to run again; in one transaction the two cancel out.
        ft.detach(fragment).commitNow();
        getActivity().getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();

    }



    /**
     * Hide keyboard
     */
    public void hideKeyboard() {

        ((BaseActivity)getActivity()).hideKeyboard();

    }

}
