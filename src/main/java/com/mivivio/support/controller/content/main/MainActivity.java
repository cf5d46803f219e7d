/*
 * Builds the tabbed main screen: onCreate registers a broadcast receiver, adds four tabs, then
 * opens the support tab with a requestId when the launching intent carries one, otherwise the
 * first tab. It may then show a customer-info dialog whose button opens the profile tab. The
 * generate* overrides are the MenuActivity hooks that create each tab's layout, label and icon
 * views. onConfigurationChanged re-orients the tab layouts, and onDestroy undoes the receiver
 * registration and the open flag set in onCreate.
 */
package com.mivivio.support.controller.content.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mivivio.support.R;
import com.mivivio.support.controller._library.menu.MenuActivity;
import com.mivivio.support.controller._library.menu.MenuElement;
import com.mivivio.support.controller.app.AppCustomDialog;

/**
 * Main view
 * Control all menu and main operations
 * @see MenuActivity
 */
public class MainActivity extends MenuActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Set true here and back to false in onDestroy, so the flag in appManager tracks the
        // lifetime of this activity.
        appManager.setOpen(true);

        // The filter field is initialized at construction, before onCreate runs, so it is non-null
        // here. Since the receiver stays registered until onDestroy, a broadcast can switch to the
        // support tab even while the activity is in the background.
        registerReceiver(broadcastReceiver, filter);
        setContentView(R.layout.activity_main);
        setWindowFullscreen(true);
        setWindowLayoutLimits(false);

        //Add menu lines
        addMenuElement(MenuElement.createTab(HomeFragment.class, "main_home_fragment", R.drawable.menu_home_image_selector, R.drawable.menu_home_background_selector));
        // Unlike the home tab, the other three tabs get a title string.
        addMenuElement(MenuElement.createTab(SupportFragment.class, "main_support_fragment", getString(R.string.title_support), R.drawable.menu_support_image_selector, R.drawable.menu_support_background_selector));
        addMenuElement(MenuElement.createTab(NotificationFragment.class, "main_notification_fragment", getString(R.string.title_notification), R.drawable.menu_notification_image_selector, R.drawable.menu_notification_background_selector));
        addMenuElement(MenuElement.createTab(ProfileFragment.class, "main_profile_fragment", getString(R.string.title_profile), R.drawable.menu_profile_image_selector, R.drawable.menu_profile_background_selector));
        generateMenu((LinearLayout) findViewById(R.id.containerLL));

        Intent intent = getIntent();

        // The extra is removed after it is read, so a later getIntent() on this instance no longer
        // reopens the support tab with it.
        String requestId = intent.getStringExtra("requestId");
        if (requestId != null) {
            intent.removeExtra("requestId");
            Bundle bundle = new Bundle();
            bundle.putString("requestId", requestId);
            Fragment supportFragment = new SupportFragment();
            supportFragment.setArguments(bundle);
            openFragment(supportFragment, "main_support_fragment");
        } else {
            openFirstFragment();
        }

        // This flag is read after the tab is opened, so the dialog appears over that tab. When
        // true, the dialog is shown regardless of isCustomerInfoAsk and that flag is not set.
        boolean userDataChange = intent.getBooleanExtra("com.mivivio.support.USERDATACHANGE", false);

        if (userDataChange) {
            intent.removeExtra("com.mivivio.support.USERDATACHANGE");
            AppCustomDialog.showCustomerInfoMessage(MainActivity.this, getString(R.string.text_user_data_title), getString(R.string.text_user_data_message), new View.OnClickListener() {
                public void onClick(View v) {
                    openFragment(new ProfileFragment(), "main_profile_fragment");
                }
            });
        } else if (!appManager.isCustomerInfoAsk() && appManager.getLoggedUser() != null && (appManager.getLoggedUser().getSex() == null || appManager.getLoggedUser().getBirthDate() == null
        || appManager.getLoggedUser().getA_region_id() == null || appManager.getLoggedUser().getA_zip() == null)) {
            // Otherwise, prompt only when not asked before, a user is logged in, and any of sex,
            // birth date, region id or zip is null. For example, zip null and ask false shows the
            // dialog and sets ask to true, so the next onCreate skips it.
            AppCustomDialog.showCustomerInfoMessage(MainActivity.this, getString(R.string.text_user_data_title), getString(R.string.text_user_data_message), new View.OnClickListener() {
                public void onClick(View v) {
                    openFragment(new ProfileFragment(), "main_profile_fragment");
                }
            });
            appManager.setCustomerInfoAsk(true);
        }
    }

    @Override
    public TextView generateTextView() {
        TextView menuText = new TextView(this);
        menuText.setPadding(0, 0, 0, 0);
        // getDimension already returns pixels, so the size is applied as COMPLEX_UNIT_PX to avoid
        // scaling it a second time. The int cast drops any fraction.
        menuText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.menu_text_size));
        menuText.setGravity(Gravity.CENTER);
        // The colors come from a selector, so the label color follows the tab's state.
        menuText.setTextColor(ContextCompat.getColorStateList(this, R.drawable.menu_text_color_selector));
        menuText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return menuText;
    }

    @Override
    public ImageView generateImageView() {
        ImageView menuImage = new ImageView(this);
        menuImage.setContentDescription(getString(R.string.image_desc));
        return menuImage;
    }

    @Override
    public LinearLayout generateTabLayout() {
        LinearLayout menuTab = new LinearLayout(this);
        // Under any other orientation value neither branch runs, and the LinearLayout keeps its
        // default horizontal orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            menuTab.setOrientation(LinearLayout.HORIZONTAL);
        }
        else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            menuTab.setOrientation(LinearLayout.VERTICAL);
        }
        menuTab.setGravity(Gravity.CENTER);//Layout_gravity is only applied to vertical linear layout, we need add gravity center to apply it in the horizontal
        menuTab.setPadding((int) getResources().getDimension(R.dimen.menu_padding), (int) getResources().getDimension(R.dimen.menu_padding),
                (int) getResources().getDimension(R.dimen.menu_padding), (int) getResources().getDimension(R.dimen.menu_padding));
        // A width of 0 with weight 1 gives every tab an equal share of the row; with four tabs,
        // each takes a quarter.
        menuTab.setLayoutParams(new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1));
        return menuTab;
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // If the broadcast lacks the extra, requestId is null and the null is still passed to
            // SupportFragment.
            String requestId = intent.getStringExtra("requestId");
            Bundle bundle = new Bundle();
            bundle.putString("requestId", requestId);
            SupportFragment supportFragment = new SupportFragment();
            supportFragment.setArguments(bundle);

            openFragment(supportFragment, "main_support_fragment");
        }
    };

    IntentFilter filter = new IntentFilter("com.mivivio.support.ZENDESK_TICKET");

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(broadcastReceiver);
        appManager.setOpen(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Every value other than portrait, landscape included, maps to horizontal.
        int orientation = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL;
        // Child i of the menu layout is taken to be the tab for element i, so the loop count comes
        // from the sparse array.
        for(int i = 0 ; i < getMenuElementSparseArray().size() ; i++) {
            LinearLayout ll = (LinearLayout) getMenuLL().getChildAt(i);
            ll.setOrientation(orientation);
        }
    }

}
