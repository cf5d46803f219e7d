/*
 * Fragment that only inflates the layout resource passed to newInstance. If the argument is
 * missing or zero, it falls back to a fixed welcome layout.
 */
package com.mivivio.support.controller._library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivivio.support.R;

public class ImageFragment extends BaseFragment {

    ViewGroup rootView;

    int layoutId;


    // Factory

    public static ImageFragment newInstance(int layout) {

        ImageFragment f = new ImageFragment();

        // Kept in the arguments, so a fragment the system recreates shows the same layout.
        Bundle args = new Bundle();
        // The key must match the one read in onCreateView.
        args.putInt("layout", layout);
        f.setArguments(args);

        return f;

    }


    // Overrides

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getArguments() != null) layoutId = getArguments().getInt("layout");
        // A zero value, whether missing or passed in, selects the default layout.
        if (layoutId == 0) layoutId = R.layout.fragment_start_welcome_2;

        rootView = (ViewGroup) inflater.inflate(layoutId, container, false);

        return rootView;
    }


}
