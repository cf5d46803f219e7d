/*
 * Static helpers that build dialog content and hand it to showAlertDialog, hide and createAndShow,
 * which are inherited from CustomDialog. Most message dialogs inflate the shared dialog_default
 * layout and fill its message text. They then either set an icon, or hide the icon and show a
 * title, and may reveal an accept/cancel button row. The policy and clauses dialogs use a plain
 * AlertDialog.Builder instead. The three choosers inflate dialog_list and fill a single-choice
 * ListView through one of three private adapters that differ only in item type and displayed text.
 */
package com.mivivio.support.controller.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mivivio.support.R;
import com.mivivio.support.controller._library.dialog.CustomDialog;
import com.mivivio.support.controller._library.util.StringUtil;
import com.mivivio.support.model.Country;
import com.mivivio.support.model.Region;

import java.util.ArrayList;
import java.util.List;

public class AppCustomDialog extends CustomDialog {

    /**
     * Delegates with a null cancel listener; the three-argument form passes the listener straight
     * to showAlertDialog.
     */
    public static void showOKMessage(Activity activity, String message) {
        showOKMessage(activity, message,  null);
    }

    /**
     * Inflating with a null parent means the root layout parameters from dialog_default are not
     * generated at this point. The error variant differs only in its drawable.
     */
    public static void showOKMessage(Activity activity, String message, DialogInterface.OnCancelListener cancelListener) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_default, null);
        ((TextView) contentView.findViewById(R.id.messageTV)).setText(message);
        ((ImageView) contentView.findViewById(R.id.imageIV)).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.message_ok));
        showAlertDialog(activity, contentView, true, cancelListener);
    }

    public static void showErrorMessage(Activity activity, String message) {
        showErrorMessage(activity, message,  null);
    }

    /**
     * Identical to showOKMessage except for the message_error drawable; showLogOutMessage builds
     * the same view again.
     */
    public static void showErrorMessage(Activity activity, String message, DialogInterface.OnCancelListener cancelListener) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_default, null);
        ((TextView) contentView.findViewById(R.id.messageTV)).setText(message);
        ((ImageView) contentView.findViewById(R.id.imageIV)).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.message_error));
        showAlertDialog(activity, contentView, true, cancelListener);
    }

    /**
     * Shows a title instead of an icon. The title view is made visible and the image view is set
     * to GONE, so it takes no space. No cancel listener is passed.
     */
    public static void showRegisterMessage(Activity activity, String title, String message) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_default, null);
        ((TextView) contentView.findViewById(R.id.titleTV)).setText(title);
        contentView.findViewById(R.id.titleTV).setVisibility(View.VISIBLE);
        ((TextView) contentView.findViewById(R.id.messageTV)).setText(message);
        contentView.findViewById(R.id.imageIV).setVisibility(View.GONE);
        showAlertDialog(activity, contentView, true, null);
    }

    /**
     * Uses the same title layout as showRegisterMessage. With a listener, the button row is
     * revealed with the profile and cancel labels. The accept button runs only btnClickListener,
     * and nothing here hides the dialog on accept. With a null listener, this code leaves the
     * button row as the layout defines it.
     */
    public static void showCustomerInfoMessage(Activity activity, String title, String message, View.OnClickListener btnClickListener) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_default, null);
        ((TextView) contentView.findViewById(R.id.titleTV)).setText(title);
        contentView.findViewById(R.id.titleTV).setVisibility(View.VISIBLE);
        ((TextView) contentView.findViewById(R.id.messageTV)).setText(message);
        contentView.findViewById(R.id.imageIV).setVisibility(View.GONE);
        if (btnClickListener != null) {
            contentView.findViewById(R.id.welcomeButtonsLL).setVisibility(View.VISIBLE);
            ((TextView) contentView.findViewById(R.id.acceptTV)).setText(R.string.title_profile);
            contentView.findViewById(R.id.acceptTV).setOnClickListener(btnClickListener);
            ((TextView) contentView.findViewById(R.id.cancelTV)).setText(R.string.button_cancel);
            contentView.findViewById(R.id.cancelTV).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cancel label only hides the dialog; it does not notify btnClickListener.
                    hide();
                }
            });
        }

        showAlertDialog(activity, contentView, true, null);
    }

    /**
     * Builds the same view as showErrorMessage, with the same message_error drawable, and forwards
     * cancelListener in the same way.
     */
    public static void showLogOutMessage(Activity activity, String message, DialogInterface.OnCancelListener cancelListener) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_default, null);
        ((TextView) contentView.findViewById(R.id.messageTV)).setText(message);
        ((ImageView) contentView.findViewById(R.id.imageIV)).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.message_error));
        showAlertDialog(activity, contentView, true, cancelListener);
    }

    /**
     * Passes false to showAlertDialog, unlike the OK and error messages, and takes no cancel
     * listener. The overload below shows the text_loading resource instead of a caller's message.
     */
    public static void showLoadingMessage(Activity activity, String message) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_default, null);
        ((TextView) contentView.findViewById(R.id.messageTV)).setText(message);
        ((ImageView) contentView.findViewById(R.id.imageIV)).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.message_loading));
        showAlertDialog(activity, contentView, false, null);
    }

    public static void showLoadingMessage(Activity activity) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_default, null);
        ((TextView) contentView.findViewById(R.id.messageTV)).setText(R.string.text_loading);
        ((ImageView) contentView.findViewById(R.id.imageIV)).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.message_loading));
        showAlertDialog(activity, contentView, false, null);
    }

    /**
     * Passes the same false flag as the loading dialogs, with the message_send icon and the
     * text_message_sending resource.
     */
    public static void showSendingMessage(Activity activity) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_default, null);
        ((TextView) contentView.findViewById(R.id.messageTV)).setText(R.string.text_message_sending);
        ((ImageView) contentView.findViewById(R.id.imageIV)).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.message_send));
        showAlertDialog(activity, contentView, false, null);
    }

    /**
     * Unlike showSendingMessage, passes true and forwards cancelListener so callers can react to
     * cancellation.
     */
    public static void showSendedMessage(Activity activity, DialogInterface.OnCancelListener cancelListener) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_default, null);
        ((TextView) contentView.findViewById(R.id.messageTV)).setText(R.string.text_message_sended);
        ((ImageView) contentView.findViewById(R.id.imageIV)).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.message_sended));
        showAlertDialog(activity, contentView, true, cancelListener);
    }

    /**
     * Supplies the text_no_internet string as the message.
     */
    public static void showNoInternetMessage(final Activity activity, final View.OnClickListener btnClickListener) {
            showNoInternetMessage(activity, activity.getString(R.string.text_no_internet), btnClickListener);
    }

    /**
     * With a listener, the accept button is labelled button_reload and runs btnClickListener,
     * while cancel calls hide(). The flag passed to showAlertDialog is true either way, and no
     * cancel listener is forwarded.
     */
    public static void showNoInternetMessage(final Activity activity, final String message, final View.OnClickListener btnClickListener) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_default, null);
        ((TextView) contentView.findViewById(R.id.messageTV)).setText(message);
        ((ImageView) contentView.findViewById(R.id.imageIV)).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.message_no_internet));
        if (btnClickListener != null) {
            contentView.findViewById(R.id.welcomeButtonsLL).setVisibility(View.VISIBLE);
            ((TextView) contentView.findViewById(R.id.acceptTV)).setText(R.string.button_reload);
            contentView.findViewById(R.id.acceptTV).setOnClickListener(btnClickListener);
            ((TextView) contentView.findViewById(R.id.cancelTV)).setText(R.string.button_cancel);
            contentView.findViewById(R.id.cancelTV).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hide();
                }
            });
        }
        showAlertDialog(activity, contentView, true, null);
    }

    /**
     * Follows the same button pattern with the button_accept label and the message_delete icon.
     * The flag passed to showAlertDialog is false, as for the loading dialogs. With a null
     * listener, this code does not reveal the button row.
     */
    public static void showDeleteMessage(final Activity activity, final String message, final View.OnClickListener btnClickListener) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_default, null);
        ((TextView) contentView.findViewById(R.id.messageTV)).setText(message);
        ((ImageView) contentView.findViewById(R.id.imageIV)).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.message_delete));
        if (btnClickListener != null) {
            contentView.findViewById(R.id.welcomeButtonsLL).setVisibility(View.VISIBLE);
            ((TextView) contentView.findViewById(R.id.acceptTV)).setText(R.string.button_accept);
            contentView.findViewById(R.id.acceptTV).setOnClickListener(btnClickListener);
            ((TextView) contentView.findViewById(R.id.cancelTV)).setText(R.string.button_cancel);
            contentView.findViewById(R.id.cancelTV).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hide();
                }
            });
        }
        showAlertDialog(activity, contentView, false, null);
    }

    /**
     * hide() runs before the builder is created, and createAndShow receives the builder rather
     * than a built dialog. The message is whatever StringUtil.makeSectionOfTextBold returns when
     * given a fresh SpannableStringBuilder, the text_private_policy string and the two bold-phrase
     * resources.
     */
    public static void showPrivatePolicy(Activity activity) {
        hide();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.title_private_policy);
        builder.setMessage(StringUtil.makeSectionOfTextBold(new SpannableStringBuilder(), activity.getString(R.string.text_private_policy), new String[]{activity.getString(R.string.text_private_policy_bold_1), activity.getString(R.string.text_private_policy_bold_2)}));
        builder.setCancelable(true);
        createAndShow(builder);
    }

    /**
     * Same steps as showPrivatePolicy, using the shipping clauses title, text and two phrase
     * resources.
     */
    public static void showShippingClauses(Activity activity) {
        hide();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.title_shipping_clauses);
        builder.setMessage(StringUtil.makeSectionOfTextBold(new SpannableStringBuilder(), activity.getString(R.string.text_shipping_clauses), new String[]{activity.getString(R.string.text_shipping_clauses_bold_1), activity.getString(R.string.text_shipping_clauses_bold_2)}));
        builder.setCancelable(true);
        createAndShow(builder);
    }

    /**
     * position must be non-null, because it is unboxed for setItemChecked and null would throw
     * NullPointerException; showRegionsChooser guards that case. The adapter is built on the
     * application context, and its list is filled only after the check is set, storing the
     * caller's list object itself.
     */
    public static void showGenderChooser(Activity context, ArrayList<String> genderList, Integer position, AdapterView.OnItemClickListener itemClickListener) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_list, null);
        ListView listLV = (ListView) contentView.findViewById(R.id.dialogLV);
        GenderAdapter adapter = new GenderAdapter(context.getApplicationContext());
        listLV.setAdapter(adapter);
        listLV.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listLV.setOnItemClickListener(itemClickListener);
        listLV.setItemChecked(position, true);
        adapter.updateData(genderList);
        showAlertDialog(context, contentView, true, null);
    }

    /**
     * Same steps as showGenderChooser, using CountryAdapter to show each Country's name. position
     * must likewise be non-null.
     */
    public static void showCountriesChooser(Activity activity, ArrayList<Country> countryList, Integer position, AdapterView.OnItemClickListener itemClickListener) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_list, null);
        ListView listLV = (ListView) contentView.findViewById(R.id.dialogLV);
        CountryAdapter adapter = new CountryAdapter(activity.getApplicationContext());
        listLV.setAdapter(adapter);
        listLV.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listLV.setOnItemClickListener(itemClickListener);
        listLV.setItemChecked(position, true);
        adapter.updateData(countryList);
        showAlertDialog(activity, contentView, true, null);
    }

    /**
     * Same chooser pattern as showGenderChooser, listing regions by name. A null position (the
     * region chosen before belongs to another country) checks no line.
     */
    public static void showRegionsChooser(Activity activity, ArrayList<Region> regionList, Integer position, AdapterView.OnItemClickListener itemClickListener) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_list, null);
        ListView listLV = (ListView) contentView.findViewById(R.id.dialogLV);
        RegionAdapter adapter = new RegionAdapter(activity.getApplicationContext());
        listLV.setAdapter(adapter);
        listLV.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listLV.setOnItemClickListener(itemClickListener);
        if (position != null) listLV.setItemChecked(position, true);
        adapter.updateData(regionList);
        showAlertDialog(activity, contentView, true, null);
    }

    /**
     * Keeps a reference to the list passed to updateData rather than a copy. Later changes to the
     * caller's list therefore show in the dialog once the adapter is notified.
     */
    private static class RegionAdapter extends BaseAdapter {

        private List<Region> regionList;

        /**
         * Application context supplied by the chooser; it is used only to inflate rows.
         */
        private Context context;

        public RegionAdapter(Context ctx) {
            this.context = ctx;
            this.regionList = new ArrayList<>();
        }

        /**
         * Replaces the list and calls notifyDataSetChanged, so the ListView queries getCount and
         * getView again.
         */
        public void updateData(List<Region> lst) {
            this.regionList = lst;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return regionList.size();
        }

        @Override
        public Region getItem(int i) {
            return regionList.get(i);
        }

        /**
         * Item ids are the positions themselves; no stable id is taken from Region.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses a recycled row when the ListView passes one and inflates list_line_dialog only
         * for a null view. Passing the parent with attachToRoot false applies the ListView's
         * layout parameters without adding the row to it.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Region region = getItem(i);
            LayoutInflater inflater = LayoutInflater.from(context);
            if (view == null) {
                view = inflater.inflate(R.layout.list_line_dialog, viewGroup, false);
            }
            ((TextView) view.findViewById(R.id.nameTV)).setText(region.getName());
            return view;
        }
    }

    /**
     * Same structure as RegionAdapter, for Country items, showing getName().
     */
    private static class CountryAdapter extends BaseAdapter {

        private List<Country> countryList;

        private Context context;

        public CountryAdapter(Context ctx) {
            this.context = ctx;
            this.countryList = new ArrayList<>();
        }

        public void updateData(List<Country> lst) {
            this.countryList = lst;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return countryList.size();
        }

        @Override
        public Country getItem(int i) {
            return countryList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Country country = getItem(i);
            LayoutInflater inflater = LayoutInflater.from(context);
            if (view == null) {
                view = inflater.inflate(R.layout.list_line_dialog, viewGroup, false);
            }
            ((TextView) view.findViewById(R.id.nameTV)).setText(country.getName());
            return view;
        }
    }

    /**
     * Same structure again for plain strings, which are shown as given.
     */
    private static class GenderAdapter extends BaseAdapter {

        private List<String> genderList;

        private Context context;

        public GenderAdapter(Context ctx) {
            this.context = ctx;
            this.genderList = new ArrayList<>();
        }

        public void updateData(List<String> lst) {
            this.genderList = lst;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return genderList.size();
        }

        @Override
        public String getItem(int i) {
            return genderList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            String genderName = getItem(i);
            LayoutInflater inflater = LayoutInflater.from(context);
            if (view == null) {
                view = inflater.inflate(R.layout.list_line_dialog, viewGroup, false);
            }
            ((TextView) view.findViewById(R.id.nameTV)).setText(genderName);
            return view;
        }
    }

}
