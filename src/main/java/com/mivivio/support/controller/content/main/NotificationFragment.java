/*
 * Shows the notifications held by NotificationRepository in a ListView and swaps to an empty-state
 * text when there are none. Each onResume refreshes the adapter and registers a receiver that
 * refreshes again on every broadcast of the notification action. onPause unregisters it, so those
 * refreshes only happen while the fragment is resumed. Tapping a row opens NotificationActivity
 * for that notification. The delete icon asks for confirmation, then cancels the system
 * notification, deletes the record and reloads the list.
 */
package com.mivivio.support.controller.content.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.mivivio.support.R;
import com.mivivio.support.controller._library.menu.MenuFragment;
import com.mivivio.support.controller._library.util.NotificationUtil;
import com.mivivio.support.controller.app.AppCustomDialog;
import com.mivivio.support.controller.content.notification.NotificationActivity;
import com.mivivio.support.model.Notification;
import com.mivivio.support.model.NotificationRepository;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Notification fragment
 * Show the list of notification
 */
public class NotificationFragment extends MenuFragment {
    private static String TAG = "NotificationFragment";
    private NotificationAdapter notificationAdapter;
    private LinearLayout listLL;
    private TextView noNotificationTV;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = this.getThemedView(inflater, container, R.style.MainCustomThemeFitted, R.layout.fragment_main_notification);

        ListView notificationLV = (ListView) view.findViewById(R.id.notificationLV);
        // The adapter is kept in a field so that onResume, the receiver and the delete callback
        // can all reload it.
        notificationLV.setAdapter(notificationAdapter = new NotificationAdapter());

        listLL = (LinearLayout) view.findViewById(R.id.listLL);
        // The empty-state view has the id noTicketTV; its text is set on every onResume.
        noNotificationTV = (TextView) view.findViewById(R.id.noTicketTV);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregisterReceiver call in onPause. Registering twice without an onPause
        // in between is never attempted, because resume and pause alternate.
        getActivity().registerReceiver(broadcastReceiver, filter);

        setActionBarTitle(getResources().getString(R.string.title_notification));
        noNotificationTV.setText(R.string.text_notification_no_notifications);

        notificationAdapter.updateData();
    }

    /**
     * Exactly one of the list and the empty text is visible after each call.
     */
    private void showList(boolean show) {
        if (show){
            noNotificationTV.setVisibility(View.GONE);
            listLL.setVisibility(View.VISIBLE);
        } else {
            listLL.setVisibility(View.GONE);
            noNotificationTV.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    /** List adapter **/
    private class NotificationAdapter extends BaseAdapter {

        public List<Notification> notificationList = new ArrayList<>();

        public NotificationAdapter() { }

        /**
         * getAll is called twice: the first result only decides visibility, and the second becomes
         * the data. The empty state is therefore chosen before the list is replaced.
         */
        public void updateData() {
            showList(!NotificationRepository.getAll().isEmpty());
            notificationList = NotificationRepository.getAll();

            // This makes the ListView query getCount and getView again, against the new list.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return notificationList.size();
        }

        @Override
        public Notification getItem(int position) {
            return notificationList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids shift after a deletion.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Notification notification = getItem(position);

            // A fresh row is inflated on every call and convertView is ignored. With a null
            // parent, the root layout_ attributes of the row XML are not applied.
            View row = LayoutInflater.from(getContext()).inflate(R.layout.list_line_notification, null);
            View notificationLL = row.findViewById(R.id.notificationLL);
            notificationLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item is looked up again by position at click time, against whatever list
                    // the adapter holds then.
                    Notification notification = notificationAdapter.getItem(position);
                    Intent intent = new Intent(getContext(), NotificationActivity.class);
                    // CLEAR_TOP brings an existing NotificationActivity in the task to the front,
                    // finishing any activities above it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("id", notification.getId());
                    intent.putExtra("status", "open");
                    startActivity(intent);
                }
            });

            ImageView visitedIV = (ImageView) row.findViewById(R.id.visitedIV);
            TextView dateTV = (TextView) row.findViewById(R.id.dateTV);
            TextView hourTV = (TextView) row.findViewById(R.id.hourTV);
            TextView messageTV = (TextView) row.findViewById(R.id.messageTV);
            ImageView deleteIV = (ImageView) row.findViewById(R.id.deleteIV);

            // Visited notifications get the plain icon; unvisited ones get the "new" icon.
            if (notification.isVisited()) {
                visitedIV.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.notification));
            } else {
                visitedIV.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.notification_new));
            }
            // The date and the hour are formatted from the same timestamp, using patterns from
            // string resources and the default locale.
            dateTV.setText(new SimpleDateFormat(getResources().getString(R.string.date_format_ddmmyyyy), Locale.getDefault()).format(notification.getDate().getTime()));
            hourTV.setText(new SimpleDateFormat(getResources().getString(R.string.date_format_hhmm), Locale.getDefault()).format(notification.getDate().getTime()));
            messageTV.setText(notification.getMessage());

            deleteIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppCustomDialog.showDeleteMessage(getActivity(), getResources().getString(R.string.text_notification_delete), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The system notification is cancelled before the record is deleted.
                            // The adapter then reloads from the repository, and the dialog is
                            // hidden last.
                            NotificationUtil.cancelNotification(getContext(), notification);
                            notification.delete();

                            notificationAdapter.updateData();
                            AppCustomDialog.hide();
                        }
                    });
                }
            });

            return row;
        }

    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast matching the filter reloads the whole list; the intent's contents are
            // ignored.
            notificationAdapter.updateData();
        }
    };

    /**
     * The single action this fragment listens for while resumed.
     */
    IntentFilter filter = new IntentFilter("com.mivivio.support.NOTIFICATION");
}
