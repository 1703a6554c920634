/*
 * Robolectric tests of the launcher's notification row, fed by the listener service named in
 * SERVICE. Each test resets Host, installs MAIL, and then enables and binds the listener or binds
 * it without enabling it. It posts notifications into the listener's shadow, builds
 * LauncherActivity and reads its RecyclerView. Removal takes two steps: the launcher's click, key
 * or dialog button acts first, then systemRemoves delivers onNotificationRemoved as the system
 * would, and only then is the row checked. The tests cover icon choice, the detail dialog and its
 * buttons, key handling with and without the star button, and an empty row when this listener is
 * not enabled.
 */
package com.brimevia.launcher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Icon;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import com.brimevia.launcher.Host;
import com.brimevia.launcher.R;
import com.brimevia.launcher.ui.settings.SettingsActivity;
import com.brimevia.launcher.ui.settings.SettingsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television")
public class NotificationsTest {
    /**
     * Package that every posted notification belongs to; it is installed before each test so the
     * launcher can find its name and icon.
     */
    private static final String MAIL = "com.example.mail";
    /**
     * Key of the Settings.Secure entry that lists the enabled notification listeners as flattened
     * component names.
     */
    private static final String LISTENERS = "enabled_notification_listeners";
    /**
     * Flattened package/class form; bindListener splits it with ComponentName.unflattenFromString
     * to load the service class.
     */
    private static final String SERVICE = "com.brimevia.launcher/com.brimevia.launcher.services.NotificationService";

    @Before
    public void newBox() throws Exception {
        Host.reset();
        Host.install(MAIL, false);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static NotificationListenerService enableAndBind() throws Exception {
        // Writes only SERVICE into the setting, replacing any earlier value, before the listener
        // is bound.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), LISTENERS, SERVICE);
        return bindListener(SERVICE);
    }

    /** The system binds the listener the setting names and connects it. */
    private static NotificationListenerService bindListener(String component) throws Exception {
        // asSubclass throws ClassCastException when the named class is not a
        // NotificationListenerService.
        Class<? extends NotificationListenerService> type = Class.forName(
                ComponentName.unflattenFromString(component).getClassName()).asSubclass(NotificationListenerService.class);
        NotificationListenerService service = Robolectric.buildService(type).create().get();
        // create runs only onCreate, so the connection callback that the system sends after
        // binding is called here.
        service.onListenerConnected();
        return service;
    }

    /**
     * An app posts a notification with a styled title and text; the system fills the icon extras
     * for the listener's target SDK, as on delivery.
     */
    private static StatusBarNotification post(NotificationListenerService service, int id, Notification.Builder builder) {
        // Html.fromHtml gives styled text; the dialog test still expects plain "Title 7", so only
        // the characters are compared.
        Notification n = builder.setContentTitle(Html.fromHtml("<b>Title</b> " + id, 0))
                .setContentText(Html.fromHtml("<i>Text</i> " + id, 0)).build();
        service.createLegacyIconExtras(n);
        // Package and op package are both MAIL; tag, uid, pid and override group key are empty or
        // zero, and the user is this process's.
        StatusBarNotification sbn = new StatusBarNotification(MAIL, MAIL, id, null, 0, 0, n,
                Process.myUserHandle(), null, new GregorianCalendar(2026, 11, 17, 14, id).getTimeInMillis());
        // Only the shadow's active list grows and no posted callback is made, so a launcher built
        // afterwards reads it from that list, while a running launcher needs onNotificationPosted
        // as at the end of the key test.
        shadowOf(service).addActiveNotification(sbn);
        return sbn;
    }

    private static Notification.Builder note() {
        // Every note starts with a small icon taken from a resource, which the icon test relies on
        // for its fallback case.
        return new Notification.Builder(RuntimeEnvironment.getApplication()).setSmallIcon(android.R.drawable.stat_notify_chat);
    }

    private static RecyclerView row(LauncherActivity activity) {
        // Idling first lets queued updates reach the adapter before the row is read.
        idle();
        return activity.findViewById(R.id.notifications_recyclerview);
    }

    private static View item(LauncherActivity activity, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so this
        // would fail with a NullPointerException.
        return row(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void key(LauncherActivity activity, int keyCode, int repeats) {
        // Sends repeats + 1 down events with repeat counts 0 to repeats, then one up; key(a, BACK,
        // 1) sends down 0, down 1, up, which is a held key.
        for (int r = 0; r <= repeats; r++) {
            activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, r));
        }
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** The system tells the listener of every notification that is no longer active. */
    private static void systemRemoves(NotificationListenerService service, StatusBarNotification... sbns) {
        for (StatusBarNotification sbn : sbns) {
            // Callbacks are sent one by one in the order the notifications are given.
            service.onNotificationRemoved(sbn);
        }
    }

    @Test
    public void enabledListenerFillsRowWithLargeSmallOrAppIcon() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        ((Preference) fragment.findPreference("notifications")).performClick();
        NotificationListenerService service = bindListener(
                Settings.Secure.getString(settings.getContentResolver(), LISTENERS));

        // A 7x5 size that no other icon here has, so the check on the first row item can recognise
        // it.
        Bitmap large = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
        ColorDrawable appIcon = new ColorDrawable(0xFF00FF00);
        // Registers a drawable as MAIL's app icon so the third note, whose small icon has no
        // resource id, can fall back to it.
        shadowOf(settings.getPackageManager()).setApplicationIcon(MAIL, appIcon);
        post(service, 1, note().setLargeIcon(large));
        post(service, 2, note());
        post(service, 3, note().setSmallIcon(Icon.createWithBitmap(large))); // no small icon resource id

        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(3, row(activity).getAdapter().getItemCount());
        ImageView[] icons = new ImageView[3];
        for (int i = 0; i < 3; i++) {
            icons[i] = item(activity, i).findViewById(R.id.item_notification_icon);
        }
        Bitmap shown = ((BitmapDrawable) icons[0].getDrawable()).getBitmap();
        // Note 1 has a large icon, which is shown at its 7x5 size.
        assertEquals("7x5", shown.getWidth() + "x" + shown.getHeight());
        // Note 2 has no large icon, so the small icon resource is shown.
        assertEquals(android.R.drawable.stat_notify_chat,
                shadowOf(((BitmapDrawable) icons[1].getDrawable()).getBitmap()).getCreatedFromResId());
        // Note 3 has neither, so the app icon appears as the very same drawable instance.
        assertSame(appIcon, icons[2].getDrawable());
    }

    @Test
    public void dialogShowsNotificationAndViewSendsItsIntentWhileDismissOnlyRemoves() throws Exception {
        // Forces 24-hour time so the dialog prints hour 14.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, "24");
        NotificationListenerService service = enableAndBind();
        // An explicit component, so the started intent can be matched exactly.
        Intent inbox = new Intent(Intent.ACTION_VIEW).setClassName(MAIL, MAIL + ".Inbox");
        StatusBarNotification viewed = post(service, 7, note().setContentIntent(
                PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, inbox, PendingIntent.FLAG_IMMUTABLE)));
        StatusBarNotification dismissed = post(service, 8, note());
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        // Position 0 is expected to be note 7, the first one posted.
        item(activity, 0).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ((NotificationDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("DialogNotification")).getDialog();
        assertEquals("mail", ((TextView) dialog.findViewById(R.id.dialog_notification_app_name)).getText().toString());
        assertEquals("Title 7", ((TextView) dialog.findViewById(R.id.dialog_notification_content_title)).getText().toString());
        assertEquals("Text 7", ((TextView) dialog.findViewById(R.id.dialog_notification_content_text)).getText().toString());
        assertEquals("2026-12-17 14:07", ((TextView) dialog.findViewById(R.id.dialog_notification_time)).getText().toString());
        // The positive button opens the notification.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        systemRemoves(service, viewed);
        // The PendingIntent was made from the application context, so the start is recorded on the
        // application's shadow.
        assertEquals(inbox.getComponent(), shadowOf(activity.getApplication()).getNextStartedActivity().getComponent());
        assertEquals(1, row(activity).getAdapter().getItemCount());

        item(activity, 0).performClick();
        idle();
        ((AlertDialog) ((NotificationDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("DialogNotification")).getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        systemRemoves(service, dismissed);
        // Dismissing starts nothing.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        // The notification has also left the listener's active list, so dismissing acted on the
        // system and not only on the row.
        assertEquals(0, service.getActiveNotifications().length);
        assertEquals(0, row(activity).getAdapter().getItemCount());
    }

    @Test
    public void keysRemoveFocusedOrAllAndRowFollowsTheSystem() throws Exception {
        NotificationListenerService service = enableAndBind();
        StatusBarNotification[] posted = {post(service, 1, note()), post(service, 2, note()), post(service, 3, note())};
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        item(activity, 1).requestFocus();
        key(activity, KeyEvent.KEYCODE_MENU, 0); // the star button is there: MENU is not for notifications
        assertEquals(3, service.getActiveNotifications().length);
        // F6 removes the focused item, position 1.
        key(activity, KeyEvent.KEYCODE_F6, 0);
        systemRemoves(service, posted[1]);
        assertEquals(2, row(activity).getAdapter().getItemCount());
        // The second remaining active note is posted[2], so exactly the focused one went.
        assertEquals(posted[2].getKey(), service.getActiveNotifications()[1].getKey());

        item(activity, 0).requestFocus();
        // A short BACK press on item 0 removes nothing.
        key(activity, KeyEvent.KEYCODE_BACK, 0);
        assertEquals(2, service.getActiveNotifications().length);
        // BACK held for one repeat removes all remaining notifications, taking the count from 2 to
        // 0.
        key(activity, KeyEvent.KEYCODE_BACK, 1);
        systemRemoves(service, posted[0], posted[2]);
        assertEquals(0, service.getActiveNotifications().length);
        assertEquals(0, row(activity).getAdapter().getItemCount());

        // A callback for a new post adds it to the running row right away.
        service.onNotificationPosted(post(service, 4, note()));
        assertEquals(1, row(activity).getAdapter().getItemCount());
    }

    @Test
    public void menuRemovesFocusedWhereNoStarButton() throws Exception {
        // With this device name the star button is absent, so MENU removes the focused
        // notification.
        ShadowBuild.setDevice("wo210");
        NotificationListenerService service = enableAndBind();
        StatusBarNotification first = post(service, 1, note());
        post(service, 2, note());
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        item(activity, 0).requestFocus();
        key(activity, KeyEvent.KEYCODE_MENU, 0);
        systemRemoves(service, first);
        assertEquals(1, row(activity).getAdapter().getItemCount());
    }

    @Test
    public void rowStaysEmptyWithoutThisListenerEnabled() throws Exception {
        // Bound without writing the setting, so the listener is not enabled; the row stays empty
        // even though a notification is active.
        NotificationListenerService service = bindListener(SERVICE);
        post(service, 1, note());
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(0, row(activity).getAdapter().getItemCount());

        // With only another listener enabled, a freshly built activity also shows nothing.
        Settings.Secure.putString(activity.getContentResolver(), LISTENERS, "com.example.other/.Listener");
        assertEquals(0, row(Robolectric.buildActivity(LauncherActivity.class).setup().get()).getAdapter().getItemCount());
    }
}
