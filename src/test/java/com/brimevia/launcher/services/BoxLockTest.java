/*
 * Tests the box-lock side of the launcher against the StandIns device-control server: boot alarms,
 * the lock and connection check services, the lock screen, and the banner broadcasts. newBox
 * resets process-wide singletons and the banner status, starts the servers, and gives them fresh
 * state and collection files through system properties; restore clears those properties and any
 * proxy set by offline(). Each test writes this box's answer with state(), triggers a receiver, a
 * service's work or an activity, and then checks the lock setting, the activities started, the
 * banner and the collected log. runWork, settleUntil and alarm supply the parts of the system that
 * Robolectric leaves out.
 */
package com.brimevia.launcher.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimevia.launcher.Host;
import com.brimevia.launcher.R;
import com.brimevia.launcher.autolock.ui.BoxLockedActivity;
import com.brimevia.launcher.receivers.CheckConnectionAlarmReceiver;
import com.brimevia.launcher.receivers.CheckLockStatusAlarmReceiver;
import com.brimevia.launcher.ui.LauncherActivity;
import com.brimevia.launcher.utils.BoxStatusUtils;
import com.brimevia.launcher.utils.QueryPreferences;
import com.brimevia.launcher.utils.Utils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import standins.StandIns;

/** The box lock against the device-control stand-in: boot alarms, lock and connection checks, lock screen, banner. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television")
public class BoxLockTest {

    /**
     * An unlocked reply that also turns on data collection and names a banner. After it, the tests
     * expect the stored image URL to end in /banners/offer.jpg and this box's MAC to appear in the
     * collected log.
     */
    private static final String UNLOCKED_WITH_EXTRAS = "{\"locked\":0,\"dataCollection\":1,\"banner\":\"offer.jpg\"}";

    private Application mApp;
    private String mMac;
    private Path mState;
    /**
     * mState holds the servers' answers for this test and mCollected receives what the box sends;
     * both are new temp files in each test.
     */
    private Path mCollected;

    @Before
    public void newBox() throws Exception {
        Host.reset();
        BoxStatusUtils.setNotificationBannerStatus(0); // held in process memory, outlives a test
        StandIns.start();
        mApp = RuntimeEnvironment.getApplication();
        // This box's MAC as the app sends it (LockStatusCheckService, BoxLockedActivity).
        mMac = BoxStatusUtils.getMacAddress("eth0").replace(":", "").toUpperCase().trim();
        // Fresh files each test mean one test's answers or collected data never leak into the
        // next. The properties name the files to the servers; restore() clears the properties but
        // leaves the files.
        mState = Files.createTempFile("devices", ".json");
        mCollected = Files.createTempFile("collected", ".log");
        System.setProperty("standins.state", mState.toString());
        System.setProperty("standins.collected", mCollected.toString());
    }

    @After
    public void restore() {
        System.clearProperty("standins.state");
        System.clearProperty("standins.collected");
        // offline() sets these JVM-wide properties, and they would otherwise carry over into later
        // tests in the same JVM.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** This box's entry; every other box gets the opposite, so only the right MAC gives the answer. */
    private void state(String thisBox, String otherBoxes) throws Exception {
        // state("{\"locked\":1}", "{\"locked\":0}") writes
        // {"default":{"locked":0},"devices":{"<mMac>":{"locked":1}}}.
        Files.writeString(mState, "{\"default\":" + otherBoxes + ",\"devices\":{\"" + mMac + "\":" + thisBox + "}}");
    }

    /** No server answers: the JVM sends HTTP through a proxy whose name does not resolve. */
    private static void offline() {
        System.setProperty("http.proxyHost", "unreachable.invalid");
        System.setProperty("http.proxyPort", "80");
    }

    private int lockedSetting() {
        // -1 means the setting was never written, so a test can tell "left alone" apart from 0
        // (unlocked).
        return Settings.Global.getInt(mApp.getContentResolver(), "key_events_disabled", -1);
    }

    /** Waits for answers from other threads; the clock moves too (Picasso batches its results by 200 ms). */
    private static void settleUntil(BooleanSupplier done) throws Exception {
        // Makes at most 100 rounds. Each round advances the looper clock by 100 ms, then sleeps
        // about 100 ms in real time while idling, for roughly 10 s of each at most. The loop stops
        // quietly when time runs out, so a timeout shows up only as the caller's next assertion
        // failing.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Host.settle(100);
        }
    }

    /** The system's part of a JobIntentService: onHandleWork on a worker thread while the main looper runs. */
    private static void runWork(Runnable work) throws Exception {
        // A FutureTask carries the outcome back to this thread: task.get() rethrows, wrapped,
        // anything thrown by the work, so a failing onHandleWork fails the test.
        FutureTask<Void> task = new FutureTask<>(work, null);
        new Thread(task).start();
        // The main looper keeps running while the worker is busy, so callbacks the work posts to
        // the main thread are handled and do not sit waiting.
        while (!task.isDone()) {
            Host.settle(50);
        }
        task.get();
        // One last idle handles anything the work posted just before it finished.
        Host.settle(0);
    }

    /** Fires the alarm receiver and returns the work it enqueued for the service. */
    private Intent alarm(Class<?> receiver, Class<?> service) {
        // An explicit intent reaches the receiver directly, the same way the scheduled
        // PendingIntent would.
        mApp.sendBroadcast(new Intent(mApp, receiver));
        shadowOf(Looper.getMainLooper()).idle();
        boolean enqueued = false;
        // Enqueued work shows up as a pending JobScheduler job for the service, and any matching
        // job is enough. The returned intent is a new one aimed at the service, since the test
        // then calls onHandleWork itself.
        for (JobInfo job : mApp.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            enqueued |= job.getService().getClassName().equals(service.getName());
        }
        assertTrue(enqueued);
        return new Intent(mApp, service);
    }

    private void assertLockScreenStarted() {
        Intent lock = shadowOf(mApp).getNextStartedActivity();
        assertEquals(BoxLockedActivity.class.getName(), lock.getComponent().getClassName());
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, so the
        // flag shows the lock screen was started from the service or receiver path.
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void bootSchedulesTheChecksAndStartsTheAutoStartApp() {
        Host.install("org.xbmc.kodi", false);
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean("enable_app_auto_start", true).commit();
        QueryPreferences.setAutoStartApp(mApp, "org.xbmc.kodi");

        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("org.xbmc.kodi", shadowOf(mApp).getNextStartedActivity().getComponent().getPackageName());
        // Alarms are keyed by their PendingIntent request code, and a repeated code would
        // overwrite an entry, so a size of 3 also proves the three codes differ.
        Map<Integer, ScheduledAlarm> byCode = new HashMap<>();
        for (ScheduledAlarm a : shadowOf(mApp.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            byCode.put(shadowOf(a.operation).getRequestCode(), a);
        }
        assertEquals(3, byCode.size());
        // Code 0 repeats every 600000 ms (10 min) and code 1 every 300000 ms (5 min). Code 2 is a
        // one-shot with interval 0, due about 120000 ms after now; the 5000 ms tolerance covers
        // the time between scheduling and this check.
        assertEquals(10 * 60 * 1000, byCode.get(0).interval);
        assertEquals(5 * 60 * 1000, byCode.get(1).interval);
        assertEquals(0, byCode.get(2).interval);
        assertEquals(System.currentTimeMillis() + 2 * 60 * 1000, byCode.get(2).triggerAtTime, 5000);
        assertEquals(CheckLockStatusAlarmReceiver.class.getName(),
                shadowOf(byCode.get(0).operation).getSavedIntent().getComponent().getClassName());
        assertEquals(CheckConnectionAlarmReceiver.class.getName(),
                shadowOf(byCode.get(1).operation).getSavedIntent().getComponent().getClassName());
        assertEquals(CheckLockStatusAlarmReceiver.class.getName(),
                shadowOf(byCode.get(2).operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void lockCheckLocksThisBoxOrStoresItsFlagsAndRefreshesTheBanner() throws Exception {
        Intent work = alarm(CheckLockStatusAlarmReceiver.class, LockStatusCheckService.class);
        LockStatusCheckService service = Robolectric.buildService(LockStatusCheckService.class).create().get();

        // Other boxes are unlocked here, so the lock only happens if the service sends this box's
        // MAC.
        state("{\"locked\":1}", "{\"locked\":0}");
        runWork(() -> service.onHandleWork(work));
        assertEquals(1, lockedSetting());
        assertLockScreenStarted();

        // The answers are now reversed: a request with the wrong MAC would get "locked" and fail
        // the checks below.
        state(UNLOCKED_WITH_EXTRAS, "{\"locked\":1}");
        runWork(() -> service.onHandleWork(work));
        assertEquals(0, lockedSetting());
        // The unlocked reply starts nothing, so after the earlier assertion consumed the lock
        // screen, the queue is empty.
        assertNull(shadowOf(mApp).getNextStartedActivity());
        assertEquals(1, BoxStatusUtils.getNotificationBannerStatus());
        assertTrue(Utils.getImageUrl().endsWith("/banners/offer.jpg"));
        assertTrue(Files.readString(mCollected).contains(mMac));
    }

    @Test
    public void lockScreenShowsTheMessageWhileLockedThenCollectsDataAndLeaves() throws Exception {
        // Installs an app with a set versionName and application class name, which the collected
        // data is expected to report as iLikeVersion and inside listOfApps.
        PackageInfo ilike = new PackageInfo();
        ilike.packageName = "com.hadara";
        ilike.versionName = "4.2";
        ilike.applicationInfo = new ApplicationInfo();
        ilike.applicationInfo.packageName = "com.hadara";
        ilike.applicationInfo.name = "com.hadara.ILikeApp";
        shadowOf(mApp.getPackageManager()).installPackage(ilike);
        // An active Ethernet connection, which the collected record reports as connectionType
        // ETHERNET.
        shadowOf(mApp.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        state("{\"locked\":1,\"message\":\"Call 0800 to renew.\"}", "{\"locked\":0}");

        BoxLockedActivity lock = Robolectric.buildActivity(BoxLockedActivity.class).setup().get();
        Host.settle(1000);
        // While locked, Back is ignored and the screen stays open.
        lock.onBackPressed();
        assertFalse(lock.isFinishing());
        lock.findViewById(R.id.request_wifi).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(lock).getNextStartedActivity().getAction());

        lock.findViewById(R.id.request_button).performClick();
        // The request button asks the server again; a locked answer with a message shows the
        // message layout and hides the background image.
        settleUntil(() -> lock.findViewById(R.id.message_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, lock.findViewById(R.id.background_image).getVisibility());
        assertEquals("Call 0800 to renew.", ((TextView) lock.findViewById(R.id.text_message)).getText().toString());
        assertFalse(lock.isFinishing());

        state(UNLOCKED_WITH_EXTRAS, "{\"locked\":1}");
        lock.findViewById(R.id.request_button).performClick();
        // Waits for both results, because the banner URL and the collected log can arrive in
        // either order.
        settleUntil(() -> Utils.getImageUrl() != null && mCollected.toFile().length() > 0);
        assertTrue(lock.isFinishing());
        assertTrue(Utils.getImageUrl().endsWith("/banners/offer.jpg"));
        // Only the first line of the log is parsed, as the record this request sent.
        JsonObject sent = JsonParser.parseString(Files.readAllLines(mCollected).get(0)).getAsJsonObject();
        assertEquals(mMac, sent.get("MACaddress").getAsString());
        assertEquals("ETHERNET", sent.get("connectionType").getAsString());
        assertTrue(sent.get("listOfApps").getAsString().contains("com.hadara.ILikeApp"));
        assertEquals(Build.PRODUCT, sent.get("deviceID").getAsString());
        assertEquals("4.2", sent.get("iLikeVersion").getAsString());

        // The box's key store reads 0 (unlocked) here, so the update broadcast lets the screen go.
        state("{\"locked\":1}", "{\"locked\":1}");
        // The server still says locked here, so the screen closes only because of the UPDATE_DATA
        // broadcast below.
        BoxLockedActivity second = Robolectric.buildActivity(BoxLockedActivity.class).setup().get();
        Host.settle(1000);
        assertFalse(second.isFinishing());
        mApp.sendBroadcast(new Intent("com.boxlocking.UPDATE_DATA"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isFinishing());
    }

    @Test
    public void twoFailedConnectionChecksInARowLockTheBoxAndAReachableServerResetsTheTime() throws Exception {
        Intent work = alarm(CheckConnectionAlarmReceiver.class, ConnectionCheckService.class);
        ConnectionCheckService service = Robolectric.buildService(ConnectionCheckService.class).create().get();

        offline();
        // The first failed check only records when the outage began; no service has been started
        // yet.
        runWork(() -> service.onHandleWork(work));
        assertNotEquals(0, BoxStatusUtils.getTimeWithoutInternet(mApp));
        assertNull(shadowOf(mApp).peekNextStartedService());

        runWork(() -> service.onHandleWork(work));
        // The second failure in a row starts a service, and running it opens the lock screen.
        Host.runStartedServices();
        assertLockScreenStarted();

        // Without http.proxyHost the JVM connects directly again, even though http.proxyPort
        // remains set until restore().
        System.clearProperty("http.proxyHost");
        runWork(() -> service.onHandleWork(work));
        assertEquals(0, BoxStatusUtils.getTimeWithoutInternet(mApp));
    }

    @Test
    public void serverUnreachableDuringTheLockCheckChangesNothing() throws Exception {
        state("{\"locked\":1}", "{\"locked\":1}");
        offline();
        LockStatusCheckService service = Robolectric.buildService(LockStatusCheckService.class).create().get();
        runWork(() -> service.onHandleWork(new Intent(mApp, LockStatusCheckService.class)));
        // The setting stays at -1, never written, even though the state file says locked, because
        // no answer arrived.
        assertEquals(-1, lockedSetting());
        assertNull(shadowOf(mApp).getNextStartedActivity());

        BoxLockedActivity lock = Robolectric.buildActivity(BoxLockedActivity.class).setup().get();
        lock.findViewById(R.id.request_button).performClick();
        Host.settle(1000);
        assertFalse(lock.isFinishing());
        // With no answer, the request leaves the lock screen open and the message layout hidden.
        assertEquals(View.GONE, lock.findViewById(R.id.message_layout).getVisibility());
    }

    @Test
    public void bannerUrlFromAnotherAppShowsOnTheHomeScreenAtOnceAndNoImageHidesIt() throws Exception {
        // The system creates the manifest's providers at process start (Picasso.get() takes its
        // context from this one); Robolectric leaves that to the test.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.brimevia.launcher.com.squareup.picasso");
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ImageView banner = home.findViewById(R.id.launcher_add_image);

        // The URL comes in as a broadcast extra, as another app would send it, and the banner
        // loads it through Picasso.
        mApp.sendBroadcast(new Intent("com.boxlocking.UPDATE_BANNER_URL")
                .putExtra("extra.string.bannerUrl.reach", "http://api.launcher.example/banners/welcome.jpg"));
        settleUntil(() -> banner.getDrawable() != null);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertNotNull(banner.getDrawable());

        mApp.sendBroadcast(new Intent("com.boxlocking.UPDATE_BANNER_URL").putExtra("extra.string.bannerUrl.reach", "noImage"));
        shadowOf(Looper.getMainLooper()).idle();
        // "noImage" hides the banner with INVISIBLE, which keeps its space in the layout, rather
        // than GONE.
        assertEquals(View.INVISIBLE, banner.getVisibility());
    }

    @Test
    public void bannerReplyWithNoImageLeavesTheHomeScreenWithoutBanner() throws Exception {
        // The home screen is already running so it can receive the banner update caused by the
        // lock screen's reply.
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        state("{\"locked\":0,\"banner\":\"missing.jpg\"}", "{\"locked\":1}");

        BoxLockedActivity lock = Robolectric.buildActivity(BoxLockedActivity.class).setup().get();
        // A status of 1 shows the reply's banner flag was stored. The image URL stays null and the
        // banner stays invisible because the named image does not load.
        settleUntil(() -> BoxStatusUtils.getNotificationBannerStatus() == 1);
        Host.settle(1000);
        assertTrue(lock.isFinishing());
        assertNull(Utils.getImageUrl());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.launcher_add_image).getVisibility());
    }

    @Test
    public void lockedStatusFromAnotherAppIsStored() {
        // Another app's locked status is written straight to the key_events_disabled global
        // setting.
        mApp.sendBroadcast(new Intent("com.boxlocking.UPDATE_LOCKED_STATUS").putExtra("extra.int.lockedStatus", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, lockedSetting());
    }
}
