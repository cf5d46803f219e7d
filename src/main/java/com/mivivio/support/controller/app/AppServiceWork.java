/*
 * Runs one maintenance cycle that keeps this device in sync with the server. A flag set through
 * Builder may first raise reminder notifications. The run then either registers the device or
 * pushes the FCM token, customer, tracing and unsynced notification statuses to the API. Progress
 * lives in SharedPreferences keys such as deviceId, firebaseTokenSavedInServer,
 * customerSavedInServer, lastTracingDate and sendNotificationDate, which later runs read to skip
 * work already done and which network callbacks update. Follow-up runs are scheduled as exact
 * broadcast alarms built by sendAlarm with request codes 0, 1 and 2, and execute ends by asking
 * AppManager to keep its periodic worker.
 */
package com.mivivio.support.controller.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import androidx.work.ExistingPeriodicWorkPolicy;

import com.mivivio.support.R;
import com.mivivio.support.controller._library.connection.ConnCallback;
import com.mivivio.support.controller._library.connection.ConnManager;
import com.mivivio.support.controller._library.util.ConnectionUtil;
import com.mivivio.support.controller._library.util.ContentProviderUtil;
import com.mivivio.support.controller._library.util.DateUtil;
import com.mivivio.support.controller._library.util.NotificationUtil;
import com.mivivio.support.controller._library.util.SharedPreferencesUtil;
import com.mivivio.support.controller.app.fcm.MyFirebaseMessagingService;
import com.mivivio.support.controller.app.manager.ApiConnManager;
import com.mivivio.support.controller.content.main.MainActivity;
import com.mivivio.support.controller.content.start.WelcomeActivity;
import com.mivivio.support.model.Customer;
import com.mivivio.support.model.Notification;
import com.mivivio.support.model.NotificationRepository;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AppServiceWork {
    private static String TAG = "AppServiceWork";
    /**
     * Static, so it is shared by every instance: it is set just before postRegister and cleared in
     * that request's callback, so a sendRegisterToApi call made while a request is outstanding
     * does nothing.
     */
    private static boolean registerInProgress = false;
    /**
     * Stays 0 with the public constructor; in execute only 3 and 4 trigger an extra reminder.
     */
    private int flag;
    /**
     * Cursor state for sendNextNotificationStatus, which posts one notification at a time; the
     * index is reset to -1 and incremented before each read, so the first post uses index 0.
     */
    private List<Notification> notifications;
    private Integer notificationStatusIndex;
    /**
     * Resolved from the App singleton each time an instance is created.
     */
    private Context context = App.getInstance().getApplicationContext();

    public AppServiceWork() {
    }

    private AppServiceWork(Builder builder) {
        this.flag = builder.flag;
    }

    public void execute() {
        Log.i(TAG, "AppServiceWork - execute " + flag);

        // Runs first so the flags it may clear are already false when sendGoogleCloudTokenToApi
        // and sendCustomerToApi run below in the same cycle.
        forceGoogleCloudAndUserUpdateToApi();

        // Flag 3 shows the customer data reminder and flag 4 the register reminder; any other
        // value skips both.
        switch (flag) {
            case 3:
                sendCustomerDataNotification();
                break;
            case 4:
                sendRegisterNotification();
                break;
        }

        // Without the content provider, a stored deviceId means the device is registered, so the
        // four sync steps run; otherwise registration is attempted. With the provider, the device
        // token it returns gates the sync, and neither tracing nor registration is sent from here.
        if (!ContentProviderUtil.isContentProviderInstalled(context)) {
            if (SharedPreferencesUtil.contains(context, "deviceId")) {
                sendGoogleCloudTokenToApi();
                sendCustomerToApi();
                sendTracingToApi();
                sendNotificationStatusToApi();
            } else
                sendRegisterToApi();
        } else {
            if(ContentProviderUtil.getDeviceToken(context) != null) {
                sendGoogleCloudTokenToApi();
                sendCustomerToApi();
                sendNotificationStatusToApi();
            }
        }

        checkZendesk();

        // FLAG_NO_CREATE returns null when no pending broadcast with this action and request code
        // 1 exists, meaning the user data alarm is not scheduled. Calling the reminder reschedules
        // it, so when flag 3 already ran above, this check finds the alarm and does not repeat the
        // reminder.
        PendingIntent pendingUserDataIntent = PendingIntent.getBroadcast(context, 1, new Intent("com.mivivio.support.USERDATAALARM"), PendingIntent.FLAG_NO_CREATE);
        if(pendingUserDataIntent == null){
            sendCustomerDataNotification();
        }

        // Same check for the register alarm, request code 2, which flag 4 will already have
        // scheduled.
        PendingIntent pendingRegisterIntent = PendingIntent.getBroadcast(context, 2, new Intent("com.mivivio.support.REGISTERALARM"), PendingIntent.FLAG_NO_CREATE);
        if(pendingRegisterIntent == null){
            sendRegisterNotification();
        }

        checkDuplicatedRegister();

        // KEEP leaves an already enqueued periodic worker in place instead of replacing it.
        AppManager.getInstance(context).startAppServiceWorker(0, ExistingPeriodicWorkPolicy.KEEP);
    }

    /**
     * Applies only when the content provider is installed and a deviceId was stored locally. It
     * reports the local id together with the provider's token. While the provider has no token
     * yet, it retries every DateUtil.SECOND_TIME on the calling thread's Looper, re-checking both
     * conditions on each retry.
     */
    private void checkDuplicatedRegister() {
        if (ContentProviderUtil.isContentProviderInstalled(context)) {
            String deviceIdClon = (String) SharedPreferencesUtil.get(context, "deviceId", "");
            if (!deviceIdClon.equals("")) {
                String deviceId = ContentProviderUtil.getDeviceToken(context);
                if (deviceId != null && !deviceId.isEmpty()) {
                    AppManager.getInstance(context).postDuplicatedRegister(deviceIdClon, deviceId);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkDuplicatedRegister();
                        }
                    }, DateUtil.SECOND_TIME);
                }
            }
        }
    }

    private void forceGoogleCloudAndUserUpdateToApi(){
        // One-time step: the first run clears both saved-in-server flags so the FCM token and
        // customer are resent, then marks itself done so later runs skip it.
        if(!(Boolean)SharedPreferencesUtil.get(context,"forceGoogleCloudAndUserUpdateDone", false)){
            SharedPreferencesUtil.put(context, "firebaseTokenSavedInServer", false);
            SharedPreferencesUtil.put(context, "customerSavedInServer", false);
            SharedPreferencesUtil.put(context, "forceGoogleCloudAndUserUpdateDone", true);
        }
    }

    /**
     * Does nothing while no unsynced notifications exist. Otherwise it sends only once a stored
     * send date has passed, and it picks a random date first when none is stored.
     */
    private void sendNotificationStatusToApi() {
        notifications = NotificationRepository.getNotSynced();
        if (notifications.size() > 0){
            if (SharedPreferencesUtil.contains(context, "sendNotificationDate")) {
                String notificationDateString = SharedPreferencesUtil.get(context, "sendNotificationDate", "").toString();
                Calendar notificationDate = DateUtil.getCalendarFromString(notificationDateString, "yyyy-MM-dd HH:mm:ss");
                Calendar actualDate = Calendar.getInstance();
                // Past the stored date with internet, the date is removed so the next batch gets a
                // fresh random date, and the chain starts at index -1. Past the date without
                // internet, nothing is scheduled and the date is kept for a later run. A future
                // date schedules the cycle alarm for the time that remains.
                if (notificationDate.getTimeInMillis() < actualDate.getTimeInMillis()) {
                    if (ConnectionUtil.hasInternet(context)) {
                        SharedPreferencesUtil.remove(context, "sendNotificationDate");
                        notifications = NotificationRepository.getNotSynced();
                        notificationStatusIndex = -1;
                        sendNextNotificationStatus();
                    }
                } else {
                    long delay = notificationDate.getTimeInMillis() - actualDate.getTimeInMillis();
                    sendAlarm(context, "com.mivivio.support.CYCLEALARM", 0, delay);
                }
            } else {
                // nextInt needs a positive bound and returns a value from 0 up to one below it.
                // For example, a draw of 1200000 stores now plus 20 minutes, and the cycle alarm
                // fires about then.
                long delay = new Random().nextInt((int) AppParameters.NOTIFICATION_DELAY_MAX);
                Calendar date = Calendar.getInstance();
                Calendar actualDate = Calendar.getInstance();
                date.setTimeInMillis(date.getTimeInMillis() + delay);
                SharedPreferencesUtil.put(context, "sendNotificationDate", DateUtil.dateToString(date, "yyyy-MM-dd HH:mm:ss"));
                // Differs from the drawn delay only by the milliseconds between the two
                // getInstance calls.
                delay = date.getTimeInMillis() - actualDate.getTimeInMillis();
                sendAlarm(context, "com.mivivio.support.CYCLEALARM", 0, delay);
            }
        }
    }

    /**
     * Advances the cursor and stops once it passes the end of the list. Notifications without a
     * server id are skipped. The next notification is posted only after an "ok" reply, so an
     * error, another result or a missing key ends the chain, and the rest stay unsynced for a
     * later cycle.
     */
    private void sendNextNotificationStatus() {
        notificationStatusIndex++;
        if (notifications.size() > notificationStatusIndex) {
            final Notification notification = notifications.get(notificationStatusIndex);
            if (notification.getServerId() != null) {
                new ApiConnManager(context).postNotificationStatus(notification, new ConnCallback() {
                    @Override
                    public void callback(final int err, final HashMap<String, String> params, final JSONObject response) {
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... voids) {
                                // The reply is handled in an AsyncTask background thread, so
                                // save() and the next post start off the callback thread.
                                if (err == ConnManager.API_OK) {
                                    try {
                                        if (response.get("result").equals("ok")) {
                                            notification.setSynced(true);
                                            notification.save();
                                            sendNextNotificationStatus();
                                        } else if (response.has("code") && response.get("code").equals(AppParameters.API_EXCEPTION_NOT_REGISTERED)) {
                                            SharedPreferencesUtil.put(context, "customerSavedInServer", false);
                                            SharedPreferencesUtil.put(context, "firebaseTokenSavedInServer", false);
                                            SharedPreferencesUtil.remove(context, "deviceId");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                return null;
                            }
                        }.execute();

                    }
                });
            } else {
                sendNextNotificationStatus();
            }
        }
    }

    private void checkZendesk() {
        // Runs only for a logged-in user and passes an AppCallback with no overridden methods.
        if (AppManager.getInstance(context).getLoggedUser() != null) {
            AppManager.getInstance(context).initializeZendesk(new AppCallback() {
            });
        }
    }

    /**
     * The flag argument is the PendingIntent request code: 0 for the cycle alarm, 1 for user data
     * and 2 for register. The same action and code yield the same PendingIntent, and AlarmManager
     * replaces an alarm set with that PendingIntent, so each call moves the alarm rather than
     * adding another. The delay counts from elapsed realtime with wakeup, so a delay of 5000 fires
     * about five seconds later, even in idle mode.
     */
    public static void sendAlarm(Context context, String alarmName, int flag, long delay) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(alarmName);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, flag, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmMgr.setExactAndAllowWhileIdle(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + delay, alarmIntent);
    }

    /**
     * Shows the register reminder only when no loggedId is stored; the alarm is rescheduled in
     * every case, so the reminder keeps recurring until login.
     */
    private void sendRegisterNotification(){
        if(!SharedPreferencesUtil.contains(context, "loggedId")){
            Intent mainIntent = new Intent(context, WelcomeActivity.class);
            mainIntent.putExtra("com.mivivio.support.REGISTERCHANGE", true);
            NotificationUtil.createCustomNotification(context, context.getString(R.string.text_register_title), context.getString(R.string.text_register_message), mainIntent);
        }

        sendAlarm(context, "com.mivivio.support.REGISTERALARM", 2, AppParameters.REGISTER_ALARM_FRECUENCY);
    }

    /**
     * Reminds a logged-in customer who lacks any of sex, birth date, region id or zip, and always
     * reschedules alarm code 1.
     */
    private void sendCustomerDataNotification() {
        if(SharedPreferencesUtil.contains(context, "loggedId")){
            Customer customer = AppManager.getInstance(context).getLoggedUser();
            if(customer != null && (customer.getSex() == null || customer.getBirthDate() == null || customer.getA_region_id() == null || customer.getA_zip() == null)) {
                Intent mainIntent = new Intent(context, MainActivity.class);
                mainIntent.putExtra("com.mivivio.support.USERDATACHANGE", true);
                NotificationUtil.createCustomNotification(context, context.getString(R.string.text_user_data_title), context.getString(R.string.text_user_data_message), mainIntent);
            }
        }

        sendAlarm(context, "com.mivivio.support.USERDATAALARM", 1, AppParameters.USER_DATA_ALARM_FRECUENCY);
    }

    private void sendGoogleCloudTokenToApi() {
        // Until the server confirms the token, FCM registration is started again on every cycle;
        // afterwards the stored token is only logged.
        if (!(Boolean) SharedPreferencesUtil.get(context, "firebaseTokenSavedInServer", false)) {
            MyFirebaseMessagingService.registerFCM(context);
        } else {
            String gcm = SharedPreferencesUtil.get(context, "gcmtoken", "").toString();
            Log.d(TAG, "FCM - InstanceID Token: " + gcm);
        }
    }

    private void sendCustomerToApi(){
        // Posts the customer only when someone is logged in and the server has not yet confirmed
        // it.
        if (AppManager.getInstance(context).getLoggedUser() != null
                && !(Boolean) SharedPreferencesUtil.get(context, "customerSavedInServer", false)) {
            AppManager.getInstance(context).postCustomerApi();
        }
    }

    /**
     * The whole step needs internet; without it neither tracing nor the cycle alarm is set from
     * here. Tracing is due once now is after lastTracingDate plus CYCLE_ALARM_FRECUENCY expressed
     * in whole days.
     */
    public void sendTracingToApi(){
        if(ConnectionUtil.hasInternet(context)) {
            boolean sendTracing = true;
            long delay = AppParameters.CYCLE_ALARM_FRECUENCY;
            if (SharedPreferencesUtil.contains(context, "lastTracingDate")) {
                String lastTracingDateString = SharedPreferencesUtil.get(context, "lastTracingDate", "").toString();
                Calendar lastTracingDate = DateUtil.getCalendarFromString(lastTracingDateString, "yyyy-MM-dd HH:mm:ss");
                // Integer division truncates: a frequency of one and a half days adds 1 day, and
                // one under a day adds 0, making tracing due right away.
                lastTracingDate = DateUtil.addDays(lastTracingDate, (int) (AppParameters.CYCLE_ALARM_FRECUENCY / DateUtil.DAY_TIME));
                Calendar actualDate = Calendar.getInstance();
                if (!actualDate.after(lastTracingDate)) {
                    sendTracing = false;
                    delay = lastTracingDate.getTimeInMillis() - actualDate.getTimeInMillis();
                }
            }

            if (sendTracing) {
                new ApiConnManager(context).postTracing(new ConnCallback() {
                    @Override
                    public void callback(int err, HashMap<String, String> params, JSONObject response) {
                        try {
                            if (err == ConnManager.API_OK) {
                                // A "registered" code clears both saved flags so the token and
                                // customer are resent. The tracing date is stamped at reply time,
                                // and a missing landing_page or sku throws into the outer catch,
                                // which skips the later updates.
                                if (response.getString("result").equals("ok")) {
                                    if (response.has("code")) {
                                        if (response.get("code").equals(AppParameters.API_EXCEPTION_REGISTERED)) {
                                            SharedPreferencesUtil.put(context, "firebaseTokenSavedInServer", false);
                                            SharedPreferencesUtil.put(context, "customerSavedInServer", false);
                                        }
                                    }
                                    SharedPreferencesUtil.put(context, "lastTracingDate", DateUtil.dateToString(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss"));
                                    SharedPreferencesUtil.put(context, "landingPage", response.get("landing_page"));
                                    String sku = response.getString("sku");
                                    SharedPreferencesUtil.put(context, "sku", sku);
                                    // With no recorded topic it subscribes to the sku, with a
                                    // different recorded topic it unsubscribes from it first, and
                                    // when they are equal it does nothing. Both paths run in an
                                    // AsyncTask.
                                    String gcmSubscribedSku = SharedPreferencesUtil.get(context, "gcm_subscribed", "").toString();
                                    if(gcmSubscribedSku.equals("")){
                                        new AsyncTask() {
                                            @Override
                                            protected Object doInBackground(Object[] objects) {
                                                MyFirebaseMessagingService.subscribeTopic(context, sku, true);
                                                return null;
                                            }
                                        }.execute();
                                    } else if(!gcmSubscribedSku.equals(sku)){
                                        new AsyncTask() {
                                            @Override
                                            protected Object doInBackground(Object[] objects) {
                                                MyFirebaseMessagingService.unsubscribeTopic(gcmSubscribedSku);
                                                MyFirebaseMessagingService.subscribeTopic(context, sku, true);
                                                return null;
                                            }
                                        }.execute();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // After a send this waits the full frequency; when tracing was not yet due it waits
            // only until the due date.
            sendAlarm(context, "com.mivivio.support.CYCLEALARM", 0, delay);
        }
    }

    /**
     * Without internet, or while a registration is outstanding, nothing is sent and no alarm is
     * set.
     */
    public void sendRegisterToApi() {
        if(!registerInProgress) {
            if (ConnectionUtil.hasInternet(context)) {
                registerInProgress = true;

                new ApiConnManager(context).postRegister(new ConnCallback() {
                    @Override
                    public void callback(int err, HashMap<String, String> params, JSONObject response) {
                        if (err == ConnManager.API_OK) {
                            try {
                                // Any result other than "exception" stores whichever fields are
                                // present and starts FCM registration.
                                if (!response.getString("result").equals("exception")) {
                                    if (response.has("device_token")) {
                                        SharedPreferencesUtil.put(context, "deviceId", response.get("device_token"));
                                    }
                                    if (response.has("landing_page")) {
                                        SharedPreferencesUtil.put(context, "landingPage", response.get("landing_page"));
                                    }
                                    if (response.has("sku")) {
                                        SharedPreferencesUtil.put(context, "sku", response.get("sku"));
                                    }
                                    if (response.has("register_date")) {
                                        SharedPreferencesUtil.put(context, "registerDate", response.get("register_date"));
                                    }
                                    MyFirebaseMessagingService.registerFCM(context);
                                } else {
                                    Log.e(TAG, "Error en el Api");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Any API_OK reply, including an exception result, brings the next
                            // cycle forward to five seconds so it can run with the new deviceId. A
                            // failed request waits the full cycle frequency.
                            sendAlarm(context, "com.mivivio.support.CYCLEALARM", 0, 5000);
                        } else {
                            sendAlarm(context, "com.mivivio.support.CYCLEALARM", 0, AppParameters.CYCLE_ALARM_FRECUENCY);
                        }
                        // Cleared only here, after either outcome of the callback.
                        registerInProgress = false;
                    }
                });
            }
        }
    }

    /**
     * Leaving setFlag uncalled builds an instance with flag 0.
     */
    public static class Builder {
        private int flag;

        public Builder setFlag(int flag) {
            this.flag = flag;
            return this;
        }

        public AppServiceWork build() {
            return new AppServiceWork(this);
        }
    }
}
