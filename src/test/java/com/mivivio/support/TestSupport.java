package com.mivivio.support;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.mivivio.support.controller._library.util.SharedPreferencesUtil;
import com.mivivio.support.controller.app.AppCallback;
import com.mivivio.support.controller.app.AppManager;
import com.mivivio.support.controller.app.AppServiceWorker;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mivivio.support.stubs.ApiServer;
import com.mivivio.support.stubs.VendorDeviceProvider;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

/**
 * Shared test steps: the API stand-in with the app pointed at it, waiting on the main looper, and
 * signing a customer in the way WelcomeActivity does.
 */
public final class TestSupport {

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The app reads its server from the "apiUrl" preference, so this must run before anything
     * builds a request.
     */
    public static ApiServer startApi() throws Exception {
        ApiServer api = new ApiServer();
        SharedPreferencesUtil.put(context(), "apiUrl", api.url());
        return api;
    }

    /** Starts the API stand-in before each test, with the app pointed at it, and stops it after. */
    public static class Api extends ExternalResource {
        public ApiServer server;

        @Override
        protected void before() throws Exception {
            server = startApi();
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    /** Runs the main looper until the condition holds, failing after twenty seconds. */
    public static void await(BooleanSupplier condition) {
        // Twenty seconds in milliseconds.
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs what is queued on the main thread first, so posted callbacks have landed before
            // the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The deadline is checked after the condition, so a condition that holds at the last
            // pass still succeeds.
            if (System.currentTimeMillis() > deadline) fail("timed out waiting");
            try {
                // Gives background threads time to post their results.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The text of view id (R.id.messageTV, titleTV...) in the dialog showing now, or null. */
    public static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null both when no dialog was ever shown and when the latest one has been dismissed.
        if (dialog == null || !dialog.isShowing()) return null;
        TextView view = dialog.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** Taps the line showing text in the list dialog showing now (countries, regions, sex). */
    public static void choose(String text) {
        // Expects a list dialog to be showing; each row is built afresh from the adapter, and the
        // click passes the row index as both position and id.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialogLV);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView line = list.getAdapter().getView(i, null, list).findViewById(R.id.nameTV);
            if (text.equals(line.getText().toString())) {
                list.performItemClick(line, i, i);
                return;
            }
        }
        // Reached only when no row shows the text.
        fail("no line " + text);
    }

    /** Starts WorkManager the way a device does, through the manifest's startup provider. */
    public static void startWorkManager() {
        // A device names the app's process after its package, and WorkManager only runs work in
        // that process; Robolectric leaves the name out of the ApplicationInfo.
        context().getApplicationInfo().processName = context().getPackageName();
        // The authority is the package name plus ".androidx-startup", the form the startup
        // provider registers under.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.mivivio.support.androidx-startup");
    }

    /**
     * WorkManager and the startup initializer outlive each test's Application: close the database
     * and forget both instances.
     */
    public static void stopWorkManager() throws Exception {
        // The database is closed before its owner is forgotten, so the next test opens its own.
        WorkManagerImpl.getInstance(context()).getWorkDatabase().close();
        clear(WorkManagerImpl.class, "sDefaultInstance");
        clear(AppInitializer.class, "sInstance");
        WorkManagerImpl.setDelegate(null);
    }

    /**
     * Nulls a static field by name; a renamed field throws NoSuchFieldException.
     */
    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * The callback overrides nothing; sign-in counts as done once a logged user is set, failing
     * after twenty seconds.
     */
    public static void signIn(String email, String password) {
        AppManager.getInstance(context()).login(email, password, new AppCallback() {
        });
        await(() -> AppManager.getInstance(context()).getLoggedUser() != null);
    }

    /**
     * startWorkManager() with the periodic sync worker already scheduled a cycle ahead, as after its
     * first run, so AppServiceWork.execute() (KEEP) starts no extra run during a test.
     */
    public static void startWorkManagerScheduled() {
        startWorkManager();
        // The unique name must be the one AppServiceWork.execute() uses, or its KEEP policy would
        // not find this request; the one-day delay keeps the worker from running during a test.
        WorkManager.getInstance(context()).enqueueUniquePeriodicWork("AppServiceWork", ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(AppServiceWorker.class, 1, TimeUnit.DAYS).setInitialDelay(1, TimeUnit.DAYS).build());
    }

    /** Installs the vendor's package and its device provider stand-in, which gives nothing yet. */
    public static VendorDeviceProvider installVendor() {
        PackageInfo vendor = new PackageInfo();
        // The package and authority must be the ones the app looks for.
        vendor.packageName = "es.spc.sneak";
        shadowOf(context().getPackageManager()).installPackage(vendor);
        ProviderInfo info = new ProviderInfo();
        info.authority = "es.spc.sneak.app.manager.SPCProvider";
        return Robolectric.buildContentProvider(VendorDeviceProvider.class).create(info).get();
    }

    /** The topics the Firebase stand-in keeps (the real client has no call that lists them). */
    @SuppressWarnings("unchecked")
    public static Set<String> topics() throws Exception {
        Field field = FirebaseMessaging.class.getDeclaredField("topics");
        field.setAccessible(true);
        return (Set<String>) field.get(FirebaseMessaging.getInstance());
    }
}
