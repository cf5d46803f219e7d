/*
 * Checks which broadcasts make the app run a sync, reading the flag each run of AppServiceWork
 * writes to the log rather than inspecting the work itself. Each test starts WorkManager through
 * TestSupport, sends broadcasts or calls receivers directly, then calls runs(). runs() drains the
 * main looper, collects the flags logged so far and clears the log, so the next check sees only
 * new runs. Connectivity is toggled through the shadow ConnectivityManager, and ConnectionUtil's
 * static connexion is reset so events from earlier tests or receivers are not taken as the last
 * known state.
 */
package com.mivivio.support.controller.app;

import static android.os.Looper.getMainLooper;
import static com.mivivio.support.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.mivivio.support.TestSupport;
import com.mivivio.support.controller._library.util.ConnectionUtil;
import com.mivivio.support.controller._library.util.SharedPreferencesUtil;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** What starts a sync, told by the flag AppServiceWork logs when it runs. */
@RunWith(RobolectricTestRunner.class)
public class AppBroadcastReceiverTest {

    private final Context context = TestSupport.context();
    private final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * Captured at construction while Robolectric's default network is active, so online(true) can
     * put the same network back after online(false) removed it.
     */
    private final NetworkInfo network = connectivity.getActiveNetworkInfo();
    @Rule
    public final TestSupport.Api api = new TestSupport.Api();

    @Before
    public void setUp() {
        // Static state outlives a test; clearing it makes the first connectivity event of this
        // test be judged with no remembered previous state.
        ConnectionUtil.connexion = null;
        ShadowLog.clear();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopWorkManager();
    }

    private void online(boolean online) {
        shadowOf(connectivity).setActiveNetworkInfo(online ? network : null);
    }

    private String logged() {
        // Broadcast handling and the logging it triggers are queued on the paused main looper, so
        // the looper must be drained before the log is read.
        shadowOf(getMainLooper()).idle();
        // "AppServiceWork - execute " is 25 characters, so substring(25) keeps just the flag;
        // joining with commas makes two runs with flag 1 read "1,1" and no run read "".
        return ShadowLog.getLogsForTag("AppServiceWork").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith("AppServiceWork - execute ")).map(msg -> msg.substring(25))
                .collect(Collectors.joining(","));
    }

    /** The flags AppServiceWork ran with since the last call. */
    private String runs() {
        String runs = logged();
        ShadowLog.clear();
        return runs;
    }

    @Test
    public void connectivityReceiversSyncOnlyWhenTheDeviceComesOnline() {
        TestSupport.startWorkManagerScheduled();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        List<BroadcastReceiver> receivers = shadowOf((Application) context).getReceiversForIntent(change);
        assertEquals(2, receivers.size()); // the manifest's and the one App registers
        for (BroadcastReceiver receiver : receivers) {
            // Each receiver starts from no remembered state; otherwise the first receiver's last
            // online event would make the second receiver's first event look like no change.
            ConnectionUtil.connexion = null;
            receiver.onReceive(context, change);
            assertEquals("1", runs()); // a first event while online counts as coming online
            // Still online, so there is no change and no run; the "" check below covers this call
            // and the offline one together.
            receiver.onReceive(context, change);
            online(false);
            receiver.onReceive(context, change);
            assertEquals("", runs());
            online(true);
            receiver.onReceive(context, change);
            assertEquals("1", runs());
        }
        // The test only ends once a device id has been stored by the runs it started.
        await(() -> SharedPreferencesUtil.contains(context, "deviceId"));
    }

    @Test
    public void bootAndAlarmsStartTheirFlags() {
        TestSupport.startWorkManagerScheduled();
        online(false);
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("", runs());
        String[][] alarms = {{"CYCLEALARM", "2"}, {"USERDATAALARM", "3"}, {"REGISTERALARM", "4"}, {"SEND_NOTIFICATION", "5"}};
        for (String[] alarm : alarms) {
            context.sendBroadcast(new Intent("com.mivivio.support." + alarm[0]));
            assertEquals(alarm[1], runs());
        }
        online(true);
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("0", runs());
        await(() -> SharedPreferencesUtil.contains(context, "deviceId"));
    }

    @Test
    public void startAppServiceWorkerEnqueuesThePeriodicWorkerThatRunsAppServiceWork() throws Exception {
        online(false);
        TestSupport.startWorkManager();
        AppManager.getInstance(context).startAppServiceWorker(0, ExistingPeriodicWorkPolicy.KEEP);
        List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("AppServiceWork").get();
        assertEquals(1, work.size());
        assertTrue(work.get(0).getTags().contains(AppServiceWorker.class.getName()));
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        await(() -> logged().equals("0"));
    }
}
