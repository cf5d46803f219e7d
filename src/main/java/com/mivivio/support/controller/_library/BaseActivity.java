/*
 * Gives the app's activities shared behaviour: each one fetches the AppManager in onCreate, swaps
 * fragments into a container, and routes back presses through a "press again" prompt. openFragment
 * and onBackPressed share state: backToast marks whether a prompt is pending, and initIndex is the
 * back-stack depth treated as the root. At the root, a first back press shows a toast and a second
 * one leaves, either by closing the task's activities or by taking two default back steps. The
 * window-flag, keyboard and action bar helpers are also called by fragments through their host
 * activity.
 */
package com.mivivio.support.controller._library;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.mivivio.support.R;
import com.mivivio.support.controller.app.AppManager;

public class BaseActivity extends AppCompatActivity {

    public AppManager appManager;


    private boolean showBackToast = true;
    private boolean main = true;

    /**
     * Back-stack depth counted as this screen's root; the prompt and the exit logic only apply
     * when the entry count equals it.
     */
    private int initIndex = 0;

    /**
     * Null means no prompt is pending; a non-null toast means the first press at the root was
     * already made.
     */
    private Toast backToast = null;


    /**
     * OnCreate
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appManager = AppManager.getInstance(getApplicationContext());
    }


    /**
     * Open Fragment
     *
     * @param container
     * @param fragment
     * @param tag
     */
    public void openFragment(@IdRes int container, Fragment fragment, String tag) {
        openFragment(container, fragment, tag, true);
    }


    /**
     * Open Fragment
     *
     * @param container
     * @param fragment
     * @param tag
     * @param backstack
     */
    public void openFragment(@IdRes int container, Fragment fragment, String tag, boolean backstack) {

        // Navigating clears the pending prompt, so returning to the root needs the two-press
        // sequence again.
        if (showBackToast) backToast = null;

        hideKeyboard();

        if (backstack) {
            // commitAllowingStateLoss still commits after the state is saved, and the change may
            // then be lost if the activity is restored.
            getSupportFragmentManager().beginTransaction()
                    .replace(container, fragment, tag)
                    .addToBackStack(tag)
                    .commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(container, fragment, tag)
                    .commitAllowingStateLoss();
        }

    }


    /**
     * OnBackPressed
     */
    @Override
    public void onBackPressed() {

        hideKeyboard();


        // Example with initIndex 0 and an empty back stack: the first press creates and shows the
        // toast; the second finds backToast set and falls to the else branch.
        if (showBackToast
                && getSupportFragmentManager().getBackStackEntryCount() == initIndex
                && backToast == null) {
            backToast = Toast.makeText(this, getResources().getString(R.string.text_press_again), Toast.LENGTH_SHORT);
            backToast.show();
        } else {

            if (showBackToast) {
                if (backToast != null) backToast.cancel();
            }

            if (getSupportFragmentManager().getBackStackEntryCount() == initIndex) {
                // A main screen closes this activity and those below it in the task; otherwise the
                // default back handling runs twice in a row.
                if (isMain()) finishAffinity(); else {
                    super.onBackPressed();
                    super.onBackPressed();
                }
            } else {
                // Above the root depth a back press just pops one fragment entry.
                super.onBackPressed();
            }
        }

    }


    /**
     * Set window layout limits
     */
    public void setWindowLayoutLimits(boolean isFullscreen) {

        // The flags are read once, and a flag is only added or cleared when its current state
        // differs; passing false here adds FLAG_LAYOUT_NO_LIMITS, and true clears it.
        int currentWindowFlag = getWindow().getAttributes().flags;

        if (!isFullscreen) {

            if ((currentWindowFlag & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) == 0)
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        } else {

            if ((currentWindowFlag & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0)
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        }

    }


    /**
     * Set window fullscreen
     */
    public void setWindowFullscreen(boolean isFullscreen) {

        int currentWindowFlag = getWindow().getAttributes().flags;

        if (isFullscreen) {

            if ((currentWindowFlag & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0)
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } else {

            if ((currentWindowFlag & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0)
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        }

    }


    /**
     * Hide keyboard
     */
    public void hideKeyboard() {

        // Check if no view has focus
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // getCurrentFocus is null when no view has focus, and calling it without this check would
        // throw.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

    }


    /**
     * On Options Item Selected
     *
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The action bar's Up button goes through onBackPressed, so it follows the same prompt
            // and exit rules.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }


    /**
     * Show / Hide Actionbar
     * @param show
     */
    public void showActionBar(boolean show) {

        ActionBar actionBar = getSupportActionBar();

        // getSupportActionBar is null when the theme has no action bar; the call is then ignored.
        if (actionBar != null) {
            if (show) actionBar.show(); else actionBar.hide();
        }

    }



    public int getInitIndex() {
        return initIndex;
    }

    /**
     * Set it to the entry count at which the screen should start prompting before it exits.
     */
    public void setInitIndex(int initIndex) {
        this.initIndex = initIndex;
    }

    public boolean isShowBackToast() {
        return showBackToast;
    }

    public void setShowBackToast(boolean showBackToast) {
        this.showBackToast = showBackToast;
    }

    public boolean isMain() {
        return main;
    }

    public void setMain(boolean main) {
        this.main = main;
    }




}
