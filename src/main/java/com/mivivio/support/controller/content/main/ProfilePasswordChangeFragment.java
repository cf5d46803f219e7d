/*
 * Lets the logged-in user change their password. The form is wired in onResume. The save button
 * requires all three fields, a new password of at least six characters and a matching repeat, then
 * sends the current and new passwords through appManager.postNewPassword. On success a
 * confirmation dialog is shown, and cancelling it leaves this screen.
 */
package com.mivivio.support.controller.content.main;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.mivivio.support.R;
import com.mivivio.support.controller._library.BaseActivity;
import com.mivivio.support.controller._library.menu.MenuFragment;
import com.mivivio.support.controller.app.AppCallback;
import com.mivivio.support.controller.app.AppCustomDialog;

public class ProfilePasswordChangeFragment extends MenuFragment {

    private static String TAG = "ProfilePasswordChangeFragment";

    private EditText passwordET, newPasswordET, repeatPasswordET;
    /**
     * Kept from onCreateView because the widget lookups and the listener are done later, in
     * onResume.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = getThemedView(inflater, container, R.style.MainCustomThemeFitted, R.layout.fragment_main_profile_password_change);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // While this screen is shown, the action bar is visible and the menu is hidden.
        showActionBar(true);
        setActionBarTitle(getResources().getString(R.string.title_change_password));
        showMenu(false);

        // Resizing for the soft keyboard keeps the save button reachable below the three fields.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Lookups and the save listener are redone on every resume. This finds the same widgets in
        // the kept view and replaces the previous listener.
        passwordET = view.findViewById(R.id.passwordET);
        newPasswordET = view.findViewById(R.id.newPasswordET);
        repeatPasswordET = view.findViewById(R.id.repeatPasswordET);

        Button saveB = view.findViewById(R.id.saveB);
        saveB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: all fields filled, then length, then match. So "abc" and
                // "abcd" give the length error, not the mismatch error. Only the new password's
                // length is checked.
                if (passwordET.getText().toString().equals("") || newPasswordET.getText().toString().equals("") || repeatPasswordET.getText().toString().equals("")) {
                    AppCustomDialog.showErrorMessage(getActivity(), getResources().getString(R.string.text_fill_required));
                } else {
                    if (newPasswordET.getText().toString().length() < 6) {
                        AppCustomDialog.showErrorMessage(getActivity(), getContext().getString(R.string.text_magento_register_validation_password_length));
                    } else if (!newPasswordET.getText().toString().equals(repeatPasswordET.getText().toString())) {
                        AppCustomDialog.showErrorMessage(getActivity(), getContext().getString(R.string.text_magento_register_validation_password_equal));
                    } else {
                        save();
                    }
                }
            }
        });
    }

    // -----------------------------------------------
    // Events
    // -----------------------------------------------

    private void save() {

        ((BaseActivity)getActivity()).hideKeyboard();

        // The loading dialog is shown before the request; each callback replaces it with a message
        // dialog.
        AppCustomDialog.showLoadingMessage(getActivity(), getResources().getString(R.string.text_saving));

        // The repeated password is only compared locally and is never sent.
        appManager.postNewPassword(passwordET.getText().toString(), newPasswordET.getText().toString(), new AppCallback() {
            @Override
            public void ok() {

                // The listener runs when this confirmation dialog is cancelled. It closes the
                // dialog and then goes back, leaving this screen.
                AppCustomDialog.showOKMessage(
                        getActivity(),
                        getResources().getString(R.string.text_password_updated),
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {

                                AppCustomDialog.hide();
                                getActivity().onBackPressed();
                            }
                        });
            }

            @Override
            public void error(String error) {
                AppCustomDialog.showErrorMessage(getActivity(), error);
            }

            @Override
            public void connectionError(String error) {
                AppCustomDialog.showNoInternetMessage(getActivity(), error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retrying calls save again with the current field contents.
                        save();
                    }
                });
            }
        });
    }
}
