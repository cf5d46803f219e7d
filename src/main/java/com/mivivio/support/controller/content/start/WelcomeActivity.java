/*
 * Decides on launch what to show. With a signed-in customer stored, it forwards to MainActivity
 * and finishes before any layout is set. Otherwise it shows a pager of the welcome layouts and a
 * sign-in form that calls AppManager.login, with a loading dialog up while it waits. Success hides
 * the dialog and opens MainActivity; a refusal shows the API's message, and a connection failure
 * offers a retry that signs in again with the fields' current text.
 */
package com.mivivio.support.controller.content.start;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.mivivio.support.R;
import com.mivivio.support.controller._library.BaseActivity;
import com.mivivio.support.controller._library.ImageFragment;
import com.mivivio.support.controller._library.customView.CViewPager;
import com.mivivio.support.controller.app.AppCallback;
import com.mivivio.support.controller.app.AppCustomDialog;
import com.mivivio.support.controller.content.main.MainActivity;

/**
 * Launcher: the welcome pages and the sign-in form. A customer already signed in goes straight to
 * MainActivity.
 */
public class WelcomeActivity extends BaseActivity {

    /**
     * Each entry is the layout of one welcome page, and the pager takes both its pages and its
     * count from this array, so adding a layout adds a page.
     */
    private static final int[] PAGES = {R.layout.fragment_start_welcome_1, R.layout.fragment_start_welcome_2};

    private EditText emailET, passwordET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked before setContentView, so a signed-in customer never sees this layout.
        if (appManager.getLoggedUser() != null) {
            openMain();
            return;
        }

        setContentView(R.layout.activity_start_welcome);

        CViewPager welcomeVP = findViewById(R.id.welcomeVP);
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible page and keeps the others
        // at the STARTED state.
        welcomeVP.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return ImageFragment.newInstance(PAGES[position]);
            }

            @Override
            public int getCount() {
                return PAGES.length;
            }
        });

        emailET = findViewById(R.id.emailET);
        passwordET = findViewById(R.id.passwordET);
        findViewById(R.id.loginB).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        // The register reminder opens this screen with the extra; it is removed so it shows once.
        Intent intent = getIntent();
        if (intent.getBooleanExtra("com.mivivio.support.REGISTERCHANGE", false)) {
            intent.removeExtra("com.mivivio.support.REGISTERCHANGE");
            AppCustomDialog.showRegisterMessage(this, getString(R.string.text_register_title), getString(R.string.text_register_message));
        }
    }

    private void login() {
        // The email is trimmed but the password is taken as typed, so its spaces count.
        String email = emailET.getText().toString().trim();
        String password = passwordET.getText().toString();
        // Empty fields stop here, before any network call.
        if (email.equals("") || password.equals("")) {
            AppCustomDialog.showErrorMessage(this, getString(R.string.text_fill_required));
            return;
        }

        hideKeyboard();
        // The loading dialog stays up until a callback hides it or shows another message.
        AppCustomDialog.showLoadingMessage(this);
        appManager.login(email, password, new AppCallback() {
            @Override
            public void ok() {
                AppCustomDialog.hide();
                openMain();
            }

            @Override
            public void error(String error) {
                AppCustomDialog.showErrorMessage(WelcomeActivity.this, error);
            }

            @Override
            public void connectionError(String error) {
                AppCustomDialog.showNoInternetMessage(WelcomeActivity.this, error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The retry reads the fields again, so any edits made in the meantime are
                        // used.
                        login();
                    }
                });
            }
        });
    }

    private void openMain() {
        // finish removes this screen, so back from MainActivity does not return to the sign-in.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
