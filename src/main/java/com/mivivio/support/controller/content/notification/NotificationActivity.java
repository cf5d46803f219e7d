/*
 * Acts on a tapped or dismissed notification and usually finishes at once. The notification is
 * looked up by its id extra, its status is saved, the system notification is cancelled, and a
 * NOTIFICATION broadcast is sent. The type then picks the target: 1 opens the extra as a link, 3
 * passes the extra on as a ticket request id, and any other type or a missing extra shows the
 * title, date and text on this screen.
 */
package com.mivivio.support.controller.content.notification;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.mivivio.support.R;
import com.mivivio.support.controller._library.BaseActivity;
import com.mivivio.support.controller._library.util.DateUtil;
import com.mivivio.support.controller._library.util.NotificationUtil;
import com.mivivio.support.controller.content.main.MainActivity;
import com.mivivio.support.controller.content.start.WelcomeActivity;
import com.mivivio.support.model.Notification;
import com.mivivio.support.model.NotificationRepository;

/**
 * Opens one stored notification (extras "id" and "status"). "open" marks it visited and shows it,
 * its url or its ticket; "close" (swiped away) only records that. Either status is kept unsynced
 * until AppServiceWork uploads it.
 */
public class NotificationActivity extends BaseActivity {

    public static final int STATUS_OPEN = 1;
    public static final int STATUS_CLOSE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMain(false);
        setShowBackToast(false);

        // The id extra is read as a long and narrowed to int; a missing extra gives -1.
        Notification notification = NotificationRepository.find((int) getIntent().getLongExtra("id", -1));
        if (notification == null) {
            finish();
            return;
        }

        // Set before either branch, so both an open and a close are uploaded.
        notification.setSynced(false);
        // A close saves only the status: visited keeps its old value and the system notification
        // is not cancelled.
        if ("close".equals(getIntent().getStringExtra("status"))) {
            notification.setStatus(STATUS_CLOSE);
            notification.save();
            finish();
            return;
        }

        notification.setStatus(STATUS_OPEN);
        notification.setVisited(true);
        notification.save();
        NotificationUtil.cancelNotification(this, notification);
        // Sent after save, so receivers that read the store see the new status.
        sendBroadcast(new Intent("com.mivivio.support.NOTIFICATION"));

        String link = notification.getExtra();
        if (link != null && notification.getType() == 1) {
            // Any app that can view the URI receives the extra, and finish keeps back from
            // returning to this empty screen.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            finish();
            return;
        }
        if (link != null && notification.getType() == 3) {
            // Signed out, the sign-in opens instead; an open MainActivity takes the ticket by
            // broadcast; otherwise it starts with it.
            if (appManager.getLoggedUser() == null) {
                Intent intent = new Intent(this, WelcomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else if (appManager.isOpen()) {
                sendBroadcast(new Intent("com.mivivio.support.ZENDESK_TICKET").putExtra("requestId", link));
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("requestId", link);
                startActivity(intent);
            }
            finish();
            return;
        }

        // Reached for types other than 1 and 3, or when the extra is null. The date uses the day
        // and time patterns from resources, joined by a space.
        setContentView(R.layout.activity_notification);
        ((TextView) findViewById(R.id.titleTV)).setText(notification.getMessage());
        ((TextView) findViewById(R.id.dateTV)).setText(DateUtil.dateToString(notification.getDate(), getString(R.string.date_format_ddmmyyyy) + " " + getString(R.string.date_format_hhmm)));
        ((TextView) findViewById(R.id.messageTV)).setText(notification.getContent());
    }
}
