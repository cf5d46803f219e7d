/*
 * Builds a horizontal tab bar from registered MenuElement entries and swaps the fragment in the
 * main container when a tab is tapped. A subclass adds elements after onCreate and supplies the
 * tab, icon and label views through the generate methods. It then calls generateMenu with the
 * layout that receives the bar, and after that openFirstFragment. Each element's generated id is
 * both its key in the shared sparse array and its tab view's id, which lets clicks, selection and
 * fragment opening find each other.
 */
package com.mivivio.support.controller._library.menu;

import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mivivio.support.R;
import com.mivivio.support.controller._library.BaseActivity;

public class MenuActivity extends BaseActivity
{
	private Toolbar	navigationTB;
	private LinearLayout													menuLL;
	/**
	 * Maps tab view ids to their elements. The array is created in onCreate, so addMenuElement
	 * works only after super.onCreate has run.
	 */
	private SparseArray<MenuElement>	menuElementSparseArray;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setInitIndex(1);
        menuElementSparseArray = new SparseArray<>();
	}

    public void addMenuElement(MenuElement menuElement) {
        // Each View.generateViewId call returns a larger id, and SparseArray keeps its keys
        // sorted, so tabs come out in the order they were added.
        menuElementSparseArray.put(View.generateViewId(), menuElement);
	}

    public void generateMenu(LinearLayout masterLL) {
        menuLL = new LinearLayout(getApplicationContext());
        menuLL.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
        menuLL.setOrientation(LinearLayout.HORIZONTAL);
        menuLL.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white_dark));
        menuLL.setHorizontalScrollBarEnabled(true);

        TypedArray styledAttributes = getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        // The bar's minimum height matches the theme's action bar size, or 0 if the theme does not
        // define it.
        int actionBarSize = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();
        menuLL.setMinimumHeight(actionBarSize);


        LinearLayout linearLayoutES;
        ImageView imageES;
        TextView textES;

        for (int i=0; i<menuElementSparseArray.size(); i++) {
            int id = menuElementSparseArray.keyAt(i);
            MenuElement menuElement = menuElementSparseArray.get(id);

            linearLayoutES = generateTabLayout();
            // The id lets the click handler find the element again, and the tag lets updateMenu
            // match the tab by name.
            linearLayoutES.setId(id);
            linearLayoutES.setTag(menuElement.getTag());
            linearLayoutES.setClickable(true);
            linearLayoutES.setOnClickListener(getOnClickListener());
            linearLayoutES.setBackground(ContextCompat.getDrawable(getApplicationContext(), menuElement.getBackgroundID()));
            if (menuElement.getDrawableID() != null) {
                imageES = generateImageView();
                imageES.setImageDrawable(ContextCompat.getDrawable(this, menuElement.getDrawableID()));

                if (menuElement.getText() != null) {
                    // When a tab has both an icon and a label, the icon is a fixed square of
                    // image_weight, with menu_padding on its left and right.
                    LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                            Float.valueOf(getResources().getDimension(R.dimen.image_weight)).intValue(),
                            Float.valueOf(getResources().getDimension(R.dimen.image_weight)).intValue());

                    layout.setMargins(
                            (int) getResources().getDimension(R.dimen.menu_padding), 0,
                            (int) getResources().getDimension(R.dimen.menu_padding), 0
                    );

                    imageES.setLayoutParams(layout);
                } else {
                    // When a tab has only an icon, the icon keeps its natural width and just its
                    // height is fixed.
                    LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            Float.valueOf(getResources().getDimension(R.dimen.image_weight)).intValue());

                    imageES.setLayoutParams(layout);
                }
                linearLayoutES.addView(imageES);
            }

            if (menuElement.getText() != null) {
                textES = generateTextView();
                textES.setText(menuElement.getText());
                linearLayoutES.addView(textES);
            }
            menuLL.addView(linearLayoutES);
        }
        // Index 0 places the bar above every existing child of masterLL.
        masterLL.addView(menuLL, 0);
        // Weighted tabs are all measured at the size of the largest tab.
        menuLL.setMeasureWithLargestChildEnabled(true);
        // The toolbar must exist in the activity layout; showActionBar and setActionBarTitle act
        // on the action bar installed here.
        navigationTB = (Toolbar) findViewById(R.id.navigationTB);
        setSupportActionBar(navigationTB);
    }

    public void openFirstFragment() {
        // Needs at least one element and a prior generateMenu call, because updateMenu looks up
        // every tab view by its id. The smallest key is the first tab added.
        int initMenuIndex = menuElementSparseArray.keyAt(0);
        updateMenu(menuElementSparseArray.get(initMenuIndex).getTag());
        openFragmentByKey(menuElementSparseArray.keyAt(0));
    }

    private View.OnClickListener getOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlights the tapped tab by its tag, then opens the fragment stored under the
                // view's id.
                updateMenu((String) v.getTag());
                openFragmentByKey(v.getId());
            }
        };
    }

    /**
     * Marks only the tabs whose tag equals the given one as selected. For example, with tabs
     * "home" and "profile", updateMenu("profile") selects profile and clears its listener, while
     * home gets a listener again. Elements that share a tag are selected together.
     */
    private void updateMenu(String tag) {
        int id;
        MenuElement menuElement;
        LinearLayout linearLayout;
        for (int i=0; i<menuElementSparseArray.size(); i++) {
            id = menuElementSparseArray.keyAt(i);
            menuElement = menuElementSparseArray.get(id);
            linearLayout = (LinearLayout) findViewById(id);
            linearLayout.setSelected(menuElement.getTag().equals(tag));
            // The selected tab has no listener, so tapping it again does not reopen the fragment
            // that is already shown.
            if (!linearLayout.isSelected()) {
                linearLayout.setOnClickListener(getOnClickListener());
            } else {
                linearLayout.setOnClickListener(null);
            }
        }
    }

    /**
     * Does nothing when the key has no element. Otherwise it builds the fragment through its
     * class's no-argument constructor. If that fails, the error is printed and openFragment
     * receives null.
     */
    private void openFragmentByKey(int key) {
        MenuElement menuElement = menuElementSparseArray.get(key);
        if (menuElement != null) {
            Fragment fragment = null;
            try {
                fragment = (Fragment) menuElement.getFragmentClass().newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            openFragment(fragment, menuElement.getTag());
        }
    }

    public void openFragment(Fragment fragment, String tag) {
        // Every tab fragment goes into the mainFL container under the element's tag.
        openFragment(R.id.mainFL, fragment, tag);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The count is read after super pops the back stack, so it describes the stack that is now
        // showing.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        // Reads the new top entry's name as a tab tag; an emptied back stack has none.
        if (count > 0) updateMenu(getSupportFragmentManager().getBackStackEntryAt(count - 1).getName());
    }

    /**
     * GONE also frees the bar's space in the layout, unlike INVISIBLE.
     */
    public void showMenu(boolean show) {
		if (show)
			menuLL.setVisibility(View.VISIBLE);
		else
			menuLL.setVisibility(View.GONE);
	}

	@Override
	public void showActionBar(boolean show) {
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			if (show) {
                navigationTB.setVisibility(View.VISIBLE);
				ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.white_dark));
				actionBar.setBackgroundDrawable(colorDrawable);
				// Each call inflates a new action_bar_home view centred in the bar, replacing the
				// previous one, so a title set earlier shows the layout's default again.
				actionBar.setCustomView(getLayoutInflater().inflate(R.layout.action_bar_home, null), new androidx.appcompat.app.ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
				actionBar.setDisplayShowCustomEnabled(true);
				actionBar.setDisplayShowTitleEnabled(false);

				actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setIcon(R.color.transparent);
				actionBar.setHomeButtonEnabled(true);
                actionBar.setElevation(0);

				actionBar.show();
			} else
				actionBar.hide();
		}
	}

	public void setActionBarTitle(String title)
	{
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		// Works only after showActionBar(true) has installed the custom view that holds nameTV.
		if (actionBar != null)
			((TextView) actionBar.getCustomView().findViewById(R.id.nameTV)).setText(title);
	}

	/**
	 * generateMenu uses the returned views directly, so a subclass overrides these three methods
	 * to supply the tab container, icon and label.
	 */
	public LinearLayout generateTabLayout() { return null; }

	public TextView generateTextView() {
        return null;
    }

    public ImageView generateImageView() {
        return null;
    }

    public LinearLayout getMenuLL() {
		return menuLL;
	}

    /**
     * Returns the live array, not a copy, so changes affect later menu building and lookups.
     */
    public SparseArray<MenuElement> getMenuElementSparseArray() {
        return menuElementSparseArray;
    }
}
