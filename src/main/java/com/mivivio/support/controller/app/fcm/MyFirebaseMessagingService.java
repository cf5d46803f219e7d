/*
 * Registers the device with Firebase Cloud Messaging and turns incoming data messages into local
 * notifications. On the token path, registerFCM or onNewToken subscribes the device to the
 * "global" topic and a SKU topic, then posts the token to the server through ApiConnManager; the
 * outcome is kept in shared preferences flags and announced with a local REGISTRATIONCOMPLETE
 * broadcast. On the message path, onMessageReceived turns the data map into JSON, and
 * createNotification checks it against device version, firmware, the logged customer's profile and
 * the app register date. A notification is saved, broadcast and shown only when every condition
 * present in the message passes. Token posting and SKU lookup retry every second on the main
 * looper until they succeed.
 */
package com.mivivio.support.controller.app.fcm;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mivivio.support.controller._library.connection.ConnCallback;
import com.mivivio.support.controller._library.connection.ConnManager;
import com.mivivio.support.controller._library.util.ContentProviderUtil;
import com.mivivio.support.controller._library.util.DateUtil;
import com.mivivio.support.controller._library.util.NotificationUtil;
import com.mivivio.support.controller._library.util.SharedPreferencesUtil;
import com.mivivio.support.controller._library.util.SystemPropertiesUtil;
import com.mivivio.support.controller.app.AppManager;
import com.mivivio.support.controller.app.AppParameters;
import com.mivivio.support.controller.app.AppUtil;
import com.mivivio.support.controller.app.manager.ApiConnManager;
import com.mivivio.support.model.Customer;
import com.mivivio.support.model.Notification;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMessagingService";
    /**
     * Set in onCreate and read only by createNotification to get the logged customer; the static
     * token and topic methods do not use it.
     */
    public AppManager appManager;

    @Override
    public void onCreate() {
        super.onCreate();

        appManager = AppManager.getInstance(getApplicationContext());
    }

    /**
     * Called when a new FCM token is generated.
     */

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "FCM - InstanceID new Token: " + token);

        // Both steps start asynchronous work, so topic subscription and the server post may finish
        // in either order.
        subscribeTopics(this);

        // Save in server FCM token
        sendRegistrationToServer(this, token);
    }

    /**
     * Asks Firebase for the current token and then follows the same steps as onNewToken. A failed
     * task only clears the saved flag. A successful task with a null result changes nothing and
     * sends no REGISTRATIONCOMPLETE broadcast.
     */
    public static void registerFCM(final Context context) {
        Log.w(TAG, "FCM - registerFCM");
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.w(TAG, "FCM - getInstanceId failed", task.getException());
                    SharedPreferencesUtil.put(context, "firebaseTokenSavedInServer", false);
                    return;
                }
                // Get new Instance ID token
                if (task.getResult() != null) {
                    String token = task.getResult();

                    Log.d(TAG, "FCM - InstanceID Token: " + token);

                    // Subscribe to FCM topics
                    subscribeTopics(context);

                    // Save in server FCM token
                    MyFirebaseMessagingService.sendRegistrationToServer(context, token);
                }
            }
        });
    }

    /**
     * Sends the FCM token to the server and stores the result in the shared preferences.
     *
     * @param token The new token.
     */
    public static void sendRegistrationToServer(final Context context, final String token) {

        // One manager is made per call and reused by every retry in sendGoogleCloudMessagingToken
        // for this token.
        final ApiConnManager apiManager = new ApiConnManager(context);

        ConnCallback connSaveCallback = new ConnCallback() {
            @Override
            public void callback(int status, HashMap<String, String> params, JSONObject response) {

                // Only API_OK is a completed request. Any other status marks the token as not
                // saved.
                if (status == ConnManager.API_OK) {
                    try {
                        // A missing "result" key, or a null response, throws here and is caught
                        // below. The flags are then left as they were, but the completion
                        // broadcast is still sent.
                        if (response.getString("result").equals("ok")) {
                            // The token is stored only once the server has accepted it, so
                            // "gcmtoken" always holds the last token that was saved.
                            SharedPreferencesUtil.put(context, "gcmtoken", token);
                            SharedPreferencesUtil.put(context, "firebaseTokenSavedInServer", true);

                        } else {
                            SharedPreferencesUtil.put(context, "firebaseTokenSavedInServer", false);

                            // equals compares the raw JSON value with the constant, so the
                            // server's code must have the same Java type as
                            // API_EXCEPTION_NOT_REGISTERED to match. On a match the customer-saved
                            // flag and the stored device id are cleared as well.
                            if (response.has("code") && response.get("code").equals(AppParameters.API_EXCEPTION_NOT_REGISTERED)) {
                                SharedPreferencesUtil.put(context, "customerSavedInServer", false);
                                SharedPreferencesUtil.remove(context, "deviceId");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    SharedPreferencesUtil.put(context, "firebaseTokenSavedInServer", false);
                }

                // Notify that registration has completed
                Intent registrationComplete = new Intent("com.mivivio.support.REGISTRATIONCOMPLETE");
                // Reached after every callback, whatever the status or outcome, including a caught
                // exception. Only receivers registered with LocalBroadcastManager in this process
                // get it.
                LocalBroadcastManager.getInstance(context).sendBroadcast(registrationComplete);
            }
        };
        MyFirebaseMessagingService.sendGoogleCloudMessagingToken(token, apiManager, connSaveCallback);
    }

    /**
     * Retries every second, with no limit, while postGoogleCloudMessagingToken returns false. A
     * false result does not reach connSaveCallback. The retry runs on the main looper, as onNewToken
     * comes on a thread without one.
     */
    private static void sendGoogleCloudMessagingToken(final String token, final ApiConnManager apiManager, final ConnCallback connSaveCallback) {
        boolean result = apiManager.postGoogleCloudMessagingToken(token, connSaveCallback);

        // Retry every second if the token could not be posted
        if (!result) {
            // Each retry posts a fresh Runnable with the same token, manager and callback. A later
            // token from another call runs its own separate retry chain.
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    MyFirebaseMessagingService.sendGoogleCloudMessagingToken(token, apiManager, connSaveCallback);
                }
            }, DateUtil.SECOND_TIME);
        }
    }

    /**
     * The "global" topic is subscribed with skuTopic false, so its success never writes
     * "gcm_subscribed".
     */
    public static void subscribeTopics(Context context) {
        // global
        subscribeTopic(context, "global", false);

        // GCM - subscribe SKU
        MyFirebaseMessagingService.subscribeToSKU(context);
    }

    /**
     * Calls itself again each second until findAndSubscribeToSKU returns true. There is no retry
     * limit.
     */
    public static void subscribeToSKU(final Context context) {
        boolean result = MyFirebaseMessagingService.findAndSubscribeToSKU(context);

        // Sku not found
        if (!result) {
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MyFirebaseMessagingService.subscribeToSKU(context);
                }
            }, DateUtil.SECOND_TIME);
        }
    }

    /**
     * Returns false only when the content provider is installed and reports a null or empty SKU.
     * With no provider, an empty stored "sku" returns true without subscribing, so no retry
     * follows. For example, with no provider and no "sku" preference, sku is "" and the result is
     * true.
     */
    public static boolean findAndSubscribeToSKU(Context context) {
        // get sku code
        String sku = "";
        if (ContentProviderUtil.isContentProviderInstalled(context)) {
            sku = ContentProviderUtil.getDeviceSku(context);
            // If is null or empty it wait for the sku to call this method
            if (sku == null || sku.isEmpty()) {
                return false;
            }
        } else {
            // The stored value is read with a default of "" and converted with toString.
            sku = SharedPreferencesUtil.get(context, "sku", "").toString();
        }

        // subscribe to sku topic
        if (!sku.equals("")) {
            subscribeTopic(context, sku, true);
        }

        return true;
    }

    /**
     * An empty topic is ignored. A failed subscription clears "firebaseTokenSavedInServer" even if
     * the token post succeeded. A successful SKU subscription records the topic name in
     * "gcm_subscribed".
     */
    public static void subscribeTopic(final Context context, final String topic, final boolean skuTopic) {
        if (!topic.equalsIgnoreCase("")) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (!task.isSuccessful()) {
                                Log.d(TAG, "FCM subscription failed to topic: " + topic);
                                SharedPreferencesUtil.put(context, "firebaseTokenSavedInServer", false);
                            } else {
                                Log.d(TAG, "FCM subscribed to topic: " + topic);
                                if (skuTopic) {
                                    SharedPreferencesUtil.put(context, "gcm_subscribed", topic);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Only logs the result; "gcm_subscribed" is not changed.
     */
    public static void unsubscribeTopic(final String topic) {
        if (!topic.equalsIgnoreCase("")) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            String msg = "FCM unsubscribed to topic: ";
                            if (!task.isSuccessful()) {
                                msg = "FCM unsubscription failed to topic: ";
                            }
                            Log.d(TAG, msg + topic);
                        }
                    });
        }
    }


    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "FCM - Received message");
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            try {
                // FCM data values are all strings, so later getInt calls depend on JSONObject
                // converting numeric strings. Any exception here is printed, and the message is
                // dropped.
                JSONObject data_json = new JSONObject(remoteMessage.getData());
                this.createNotification(data_json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * "type", "message" and "content" are required; if any is missing, the JSONException is caught
     * and nothing is shown. valid starts true, and each condition present in the message can only
     * set it to false. Absent keys add no condition, and every check still runs after valid turns
     * false.
     */
    private void createNotification(JSONObject message_json) {
        try {
            int type = message_json.getInt("type");
            String message_title = message_json.getString("message");
            String message_text = message_json.getString("content");
            String message_link = null;
            Integer server_id = null;

            if (message_json.has("server_id")) {
                server_id = message_json.getInt("server_id");
            }

            // get url or ticket_id
            if (type == 3 && message_json.has("ticket_id")) {
                message_link = message_json.getString("ticket_id");
            } else if (type == 1 && message_json.has("url")) {
                message_link = message_json.getString("url");
            }

            // Default valid
            boolean valid = true;

            // Check android version
            if (message_json.has("build_version")) {
                // The value may be a real array or a string holding JSON array text. Data arriving
                // through onMessageReceived is always a string, so it takes the parse branch. For
                // example, "[\"10\",\"11\"]" matches a device release of "11" but not "11.0". An
                // empty array never matches.
                JSONArray build_version_json = message_json.optJSONArray("build_version");
                if (build_version_json == null) {
                    String build_version_str = message_json.getString("build_version");
                    build_version_json = new JSONArray(build_version_str);
                }
                // loops
                String build_version = SystemPropertiesUtil.getSystemProp(getApplicationContext(), "ro.build.version.release", "");
                boolean found = false;
                for (int i = 0; i < build_version_json.length(); i++) {
                    String android_version = build_version_json.getString(i);
                    if (android_version.equals(build_version)) {
                        found = true;
                        break;
                    }
                }
                if (!found) valid = false;
            }

            // Check firmware
            if (message_json.has("firmwares")) {
                // Firmware entries must equal the product firmware string exactly, and an empty
                // list rejects the message.
                String firmware = AppUtil.getProductFirmware(getApplicationContext());
                // get json array
                JSONArray firmwares_json = message_json.optJSONArray("firmwares");
                if (firmwares_json == null) {
                    String firmwares_str = message_json.getString("firmwares");
                    firmwares_json = new JSONArray(firmwares_str);
                }
                // loops
                boolean found = false;
                for (int i = 0; i < firmwares_json.length(); i++) {
                    String firmware_item = firmwares_json.getString(i);
                    if (firmware_item.equals(firmware)) {
                        found = true;
                        break;
                    }
                }
                if (!found) valid = false;
            }

            // Init logged customer
            Customer loggedCustomer = appManager.getLoggedUser();
            // check logged user api values
            if (loggedCustomer != null) {

                // Check min age
                if (message_json.has("minimum_age")) {
                    int minimum_public_age = message_json.getInt("minimum_age");
                    // Both age bounds are inclusive. With minimum_age 18, a customer aged 18
                    // passes and one aged 17 fails. A null birth date fails any age condition.
                    if (loggedCustomer.getBirthDate() == null || DateUtil.getYears(loggedCustomer.getBirthDate()) < minimum_public_age) {
                        valid = false;
                    }
                }

                // Check max age
                if (message_json.has("maximum_age")) {
                    int maximum_public_age = message_json.getInt("maximum_age");
                    if (loggedCustomer.getBirthDate() == null || DateUtil.getYears(loggedCustomer.getBirthDate()) > maximum_public_age) {
                        valid = false;
                    }
                }

                // Check gender
                if (message_json.has("gender")) {
                    int gender_id = message_json.getInt("gender");
                    // Gender id 1 must match a sex of true, and any other id must match false. For
                    // example, gender 2 passes only when getSex() is false. A null sex always
                    // fails.
                    if (loggedCustomer.getSex() == null || loggedCustomer.getSex() != (gender_id == 1)) {
                        valid = false;
                    }
                }

                // Check provinces
                if (message_json.has("provinces")) {
                    // get json array
                    JSONArray provinces_json = message_json.optJSONArray("provinces");
                    if (provinces_json == null) {
                        String provinces_str = message_json.getString("provinces");
                        provinces_json = new JSONArray(provinces_str);
                    }
                    // loops
                    boolean found = false;
                    // Province ids are compared as ints with the customer's region id, and string
                    // elements are converted by getInt. An empty list rejects the message.
                    for (int i = 0; i < provinces_json.length(); i++) {
                        int province_item = provinces_json.getInt(i);
                        if (province_item == loggedCustomer.getA_region_id()) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) valid = false;
                }

                // Check postal_code
                if (message_json.has("postal_code")) {
                    String postal_code = message_json.getString("postal_code");
                    // The postal code must equal the customer's zip exactly, as a string.
                    if (loggedCustomer.getA_zip() == null || !loggedCustomer.getA_zip().equals(postal_code)) {
                        valid = false;
                    }
                }
            } else {
                // If there is a condition related with user data them is not valid
                // Check min age
                if (message_json.has("minimum_age")) {
                    // Without a logged customer there is nothing to compare against, so any
                    // profile condition makes the message invalid.
                    valid = false;
                }

                // Check max age
                if (message_json.has("maximum_age")) {
                    valid = false;
                }

                // Check gender
                if (message_json.has("gender")) {
                    valid = false;
                }

                // Check provinces
                if (message_json.has("provinces")) {
                    valid = false;
                }

                // Check postal_code
                if (message_json.has("postal_code")) {
                    valid = false;
                }
            }

            // Check activation_date_start
            if (message_json.has("activation_date_start")) {
                // The app's stored register date, not the current time, must be at or after the
                // start. A register date one hour before the start rejects the message, and an
                // equal time keeps it. If "registerDate" is missing, the message is rejected.
                String activation_date_start = message_json.getString("activation_date_start");
                Calendar activation_date_start_cal = DateUtil.getCalendarFromString(activation_date_start, "dd/MM/yyyy HH:mm:ss");

                if (SharedPreferencesUtil.contains(getApplicationContext(), "registerDate")) {
                    // check app register date
                    String app_register_date_str = SharedPreferencesUtil.get(getApplicationContext(), "registerDate", "").toString();
                    Calendar app_register_date = DateUtil.getCalendarFromString(app_register_date_str, "dd/MM/yyyy HH:mm:ss");

                    if (app_register_date.getTime().getTime() < activation_date_start_cal.getTime().getTime()) {
                        valid = false;
                    }
                } else {
                    valid = false;
                }
            }

            // Check activation_date_end
            if (message_json.has("activation_date_end")) {
                // The register date must not be later than the end, and an equal time passes. Both
                // dates use the "dd/MM/yyyy HH:mm:ss" pattern. If "registerDate" is missing, the
                // message is rejected.
                String activation_date_end = message_json.getString("activation_date_end");
                Calendar activation_date_end_cal = DateUtil.getCalendarFromString(activation_date_end, "dd/MM/yyyy HH:mm:ss");

                if (SharedPreferencesUtil.contains(getApplicationContext(), "registerDate")) {
                    // check app register date
                    String app_register_date_str = SharedPreferencesUtil.get(getApplicationContext(), "registerDate", "").toString();
                    Calendar app_register_date = DateUtil.getCalendarFromString(app_register_date_str, "dd/MM/yyyy HH:mm:ss");

                    if (app_register_date.getTime().getTime() > activation_date_end_cal.getTime().getTime()) {
                        valid = false;
                    }
                } else {
                    valid = false;
                }
            }

            // Create message if valid
            if (valid) {
                // server_id and message_link may be null here when the message did not supply
                // them.
                Notification notification = new Notification(type, message_title, message_text, message_link, server_id);

                // save it
                notification.save();

                // Broadcast that a new notification was received
                Intent intent = new Intent("com.mivivio.support.SEND_NOTIFICATION");
                // Saving comes before this broadcast, so receivers that reload stored
                // notifications can see the new one. Context.sendBroadcast is used here, not the
                // LocalBroadcastManager used for registration.
                this.getApplicationContext().sendBroadcast(intent);

                // create notification
                this.sendNotification(notification);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Create a notification and display it in Notification bar.
     */
    private void sendNotification(Notification notification) {
        // Display is left entirely to NotificationUtil, which gets the notification that was just
        // saved.
        NotificationUtil.createNotification(getApplicationContext(), notification);
    }
}
