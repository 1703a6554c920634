/*
 * Runs the settings screen against the rest of the launcher. Each test opens SettingsActivity,
 * clicks preferences by key and checks the results on the home screen, in the drawer, in stored
 * files and in system settings. It covers the switches, the auto-start app, hidden apps, the home
 * background (a colour, the stock picture, a picked and cropped image or the daily Bing photo) and
 * icon themes installed from zip files. The helpers share mSettings: settings() must run first,
 * and click(), dialog() and list() then act on that fragment and on the preference dialog shown
 * under the DIALOG tag.
 */
package com.brimevia.launcher.ui.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import com.brimevia.launcher.Host;
import com.brimevia.launcher.R;
import com.brimevia.launcher.services.BingPhotoOfTheDayService;
import com.brimevia.launcher.services.YahooWeatherService;
import com.brimevia.launcher.ui.DrawerFragment;
import com.brimevia.launcher.ui.LauncherActivity;
import com.brimevia.launcher.utils.FavouriteAppHelper;
import com.brimevia.launcher.utils.HiddenAppsHelper;
import com.brimevia.launcher.utils.IconThemeHelper;
import com.brimevia.launcher.utils.QueryPreferences;
import com.brimevia.launcher.utils.Utils;
import com.soundcloud.android.crop.CropImageActivity;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import standins.StandIns;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television")
public class SettingsTest {

    /**
     * The tag under which the androidx preference library shows a preference's dialog fragment.
     */
    private static final String DIALOG = "androidx.preference.PreferenceFragment.DIALOG";
    private Application mApp;
    /**
     * The custom background file that the background choices write and the home screen shows.
     */
    private File mCustom;
    private SettingsFragment mSettings;

    @Before
    public void newBox() throws Exception {
        Host.reset();
        mApp = RuntimeEnvironment.getApplication();
        // Before each test the theme root is emptied, so a zip from one test is never offered in
        // the next.
        mCustom = Utils.getCustomBackground(mApp);
        // Robolectric gives THEME_ROOT_PATH its own external-storage folder, which a test can fill.
        FileUtils.deleteQuietly(IconThemeHelper.THEME_ROOT_PATH);
    }

    private static void install(String... packages) {
        for (String p : packages) {
            Host.install(p, false);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Also stores the fragment in mSettings for the other helpers. A null intent builds the
     * activity with its default start intent.
     */
    private SettingsFragment settings(Intent intent) {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        mSettings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        return mSettings;
    }

    /**
     * The idle lets the dialogs and transactions the click posted run before the test looks.
     */
    private void click(String key) {
        mSettings.findPreference(key).performClick();
        idle();
    }

    private DialogFragment dialog() {
        return (DialogFragment) mSettings.getParentFragmentManager().findFragmentByTag(DIALOG);
    }

    private RecyclerView list(int id) {
        return dialog().getDialog().findViewById(id);
    }

    /**
     * Returns the first laid-out row whose view with this id has the label as its content
     * description, or null when none matches. The tests use the null to prove an app is absent.
     */
    private static View row(RecyclerView list, int id, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (label.contentEquals(list.getChildAt(i).findViewById(id).getContentDescription())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Returns the width of the bitmap in that row's image. The theme tests give each picture its
     * own width, so the width shows which file was loaded.
     */
    private static int width(RecyclerView list, int id, String label) {
        return ((BitmapDrawable) ((ImageView) row(list, id, label).findViewById(id)).getDrawable()).getBitmap().getWidth();
    }

    private String launched() {
        return shadowOf(mApp).getNextStartedActivity().getComponent().getPackageName();
    }

    /**
     * Swaps in the drawer with a committed transaction on the back stack; the idle runs the commit
     * and the drawer's first layout.
     */
    private static RecyclerView drawer(LauncherActivity home) {
        home.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, DrawerFragment.newInstance(false)).addToBackStack(null).commit();
        idle();
        return home.findViewById(R.id.drawer_recyclerview);
    }

    @Test
    public void footerOpensSettingsWhoseSwitchesAct() {
        ShadowBuild.setDevice("wo210");
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        home.findViewById(R.id.footer_launcher_settings).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings(started).requireActivity().getClass().getName());
        ViewGroup toolbar = mSettings.requireActivity().findViewById(R.id.toolbar);

        // The first click turns the listener on, writing the launcher's NotificationService into
        // the secure setting; the second click clears it.
        click("notifications");
        String listeners = SettingsFragment.ENABLED_NOTIFICATION_LISTENERS;
        assertEquals("com.brimevia.launcher/com.brimevia.launcher.services.NotificationService",
                Settings.Secure.getString(mApp.getContentResolver(), listeners));
        click("notifications");
        assertEquals("", Settings.Secure.getString(mApp.getContentResolver(), listeners));

        // Without Google Play services the location-accuracy switch is hidden.
        assertFalse(mSettings.findPreference("weather_use_google_nls").isVisible());
        Preference search = mSettings.findPreference("weather_search_location");
        // Place search stays disabled while network location is on.
        assertFalse(search.isEnabled());
        // Cleared so that the next started service is the one this click starts.
        shadowOf(mApp).clearStartedServices();
        click("weather_use_network_location");
        assertTrue(search.isEnabled());
        assertEquals(YahooWeatherService.class.getName(),
                shadowOf(mApp).getNextStartedService().getComponent().getClassName());

        click("dialog_dark");
        assertEquals(R.style.LightDialogAlert, Utils.getDialogTheme(mApp));
        // A drawer opened after drawer_dark is flipped takes the grey background.
        click("drawer_dark");
        drawer(home);
        assertEquals(ContextCompat.getColor(mApp, R.color.grey_300),
                ((ColorDrawable) home.findViewById(R.id.drawer_outer_background).getBackground()).getColor());

        // Each ImageButton in the toolbar, the navigation button among them, is clicked; the
        // activity must then be finishing.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        idle();
        assertTrue(mSettings.requireActivity().isFinishing());
    }

    @Test
    public void autoStartAppIsKodiUntilOneIsChosenAndStartsWhenEnabled() {
        install("org.xbmc.kodi", "com.example.alpha", "com.example.beta");
        HiddenAppsHelper.get(mApp).addHiddenApp("com.example.beta");
        Preference autoStart = settings(null).findPreference("app_auto_start");
        // With nothing chosen, the summary names the default app.
        assertEquals("kodi", autoStart.getSummary().toString());
        shadowOf(mApp).clearNextStartedActivities();
        // The switch is not yet enabled, so nothing starts.
        Utils.autoStartApplication(mApp);
        assertNull(shadowOf(mApp).getNextStartedActivity());
        click("enable_app_auto_start");
        Utils.autoStartApplication(mApp);
        assertEquals("org.xbmc.kodi", launched());

        click("app_auto_start");
        RecyclerView apps = list(R.id.settings_appchooser_recyclerview);
        // Hidden apps are left out of the chooser.
        assertNull(row(apps, R.id.activity_icon, "beta"));
        row(apps, R.id.activity_icon, "alpha").performClick();
        idle();
        assertEquals("alpha", autoStart.getSummary().toString());
        // The boot broadcast starts the chosen app, now com.example.alpha.
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals("com.example.alpha", launched());
    }

    @Test
    public void hiddenAppLeavesDrawerAndFavourites() throws Exception {
        install("com.example.alpha", "com.example.beta");
        FavouriteAppHelper.get(mApp).addFavouriteApp("com.example.beta", false);
        settings(null);
        click("hide_apps");
        RecyclerView apps = list(R.id.settings_appchooser_recyclerview);
        row(apps, R.id.activity_icon, "beta").performClick();
        idle();
        View beta = row(apps, R.id.activity_icon, "beta");
        assertTrue(beta.isSelected());
        assertEquals(ContextCompat.getColor(mApp, R.color.brimevia_blue),
                ((TextView) beta.findViewById(R.id.activity_name)).getCurrentTextColor());
        File conf = new File(mApp.getFilesDir(), "hidden_apps.conf");
        // Each hidden package is stored followed by ';', so one hidden app reads
        // "com.example.beta;" and none reads as an empty file.
        assertEquals("com.example.beta;", FileUtils.readFileToString(conf, "UTF-8"));

        // A home screen started after the change leaves the app out of both the favourites row and
        // the drawer.
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertNull(row(home.findViewById(R.id.favourite_apps_recyclerview), R.id.item_favourite_app, "beta"));
        RecyclerView drawer = drawer(home);
        assertNull(row(drawer, R.id.item_app_icon, "beta"));

        // A second click on the same row unhides it.
        row(apps, R.id.activity_icon, "beta").performClick();
        idle();
        assertFalse(row(apps, R.id.activity_icon, "beta").isSelected());
        assertEquals("", FileUtils.readFileToString(conf, "UTF-8"));

        // Any case finds a hidden app; only the stored case removes it.
        HiddenAppsHelper helper = HiddenAppsHelper.get(mApp);
        // Stored as com.Example.Alpha: the lowercase lookup matches but the lowercase delete does
        // not. The stored spelling deletes once, then returns false when asked again.
        helper.addHiddenApp("com.Example.Alpha");
        assertTrue(helper.isAppHidden("com.example.alpha"));
        helper.deleteHiddenApp("com.example.alpha");
        assertTrue(helper.isAppHidden("com.example.alpha"));
        assertTrue(helper.deleteHiddenApp("com.Example.Alpha"));
        assertFalse(helper.deleteHiddenApp("com.Example.Alpha"));

        // The box's installer app stays out of the lists, hidden or not.
        install("com.droidlogic.appinstall");
        helper.addHiddenApp("com.droidlogic.appinstall");
        assertNull(row(drawer(home), R.id.item_app_icon, "appinstall"));
    }

    /** The home starts (copying the stock picture), then stays behind the background dialog. */
    private ActivityController<LauncherActivity> homeBehindSettings() throws Exception {
        // The 500 ms let the home screen copy the stock picture before it is paused and stopped.
        // back() later restarts it, so it shows the new background.
        ActivityController<LauncherActivity> home = Robolectric.buildActivity(LauncherActivity.class).setup();
        Host.settle(500);
        home.pause().stop();
        settings(null);
        click("launcher_background");
        return home;
    }

    private View tile(boolean image, int position) {
        return list(image ? R.id.launcher_background_image_recyclerview : R.id.launcher_background_color_recyclerview)
                .getChildAt(position);
    }

    private static ImageView back(ActivityController<LauncherActivity> home) throws Exception {
        // Runs restart, start and resume, as on coming back from settings, then lets a second pass
        // so the new background loads.
        home.restart().start().resume();
        Host.settle(1000);
        return home.get().findViewById(R.id.launcher_background);
    }

    /** What the background shows: the model of Glide's request on it. */
    private static Object shown(ImageView background) throws Exception {
        assertEquals(255, background.getImageAlpha());
        assertNotNull(background.getDrawable());
        // Glide keeps its request as a tag on the view. The request's private model field is the
        // source that was loaded, here an asset URI string or a File.
        Object request = background.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    @Test
    public void colourAndStockImageSetTheHomeBackground() throws Exception {
        ActivityController<LauncherActivity> home = homeBehindSettings();
        // Chooses tile 1 in the colour list.
        tile(false, 1).performClick();
        idle();
        ImageView background = back(home);
        assertEquals(0xFFB71C1C, ((ColorDrawable) background.getBackground()).getColor());
        // A colour shows as the view's background, with the image made fully transparent.
        assertEquals(0, background.getImageAlpha());

        home.pause().stop();
        click("launcher_background");
        DialogFragment dialog = dialog();
        // On reopening, the selection marker is visible on tile 1 only; tile 0 keeps it INVISIBLE.
        for (int i = 0; i < 2; i++) {
            assertEquals(i == 1 ? View.VISIBLE : View.INVISIBLE,
                    tile(false, i).findViewById(R.id.item_launcher_background_color_selected).getVisibility());
        }
        // The file is deleted so that the copy checked below must come from this click.
        FileUtils.deleteQuietly(mCustom);
        tile(true, 0).performClick();
        Host.settle(500);
        assertFalse(dialog.isAdded());
        assertEquals(mApp.getString(R.string.background_restore_default_toast), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(IOUtils.toByteArray(mApp.getAssets().open("generic/new_hadara_background.jpg")),
                FileUtils.readFileToByteArray(mCustom));
        // The stock picture is shown from its asset URI, not from the copied file.
        assertEquals("file:///android_asset/generic/new_hadara_background.jpg", shown(back(home)));
    }

    @Test
    public void localImageIsPickedCroppedAndShown() throws Exception {
        ActivityController<LauncherActivity> home = homeBehindSettings();
        DialogFragment dialog = dialog();
        tile(true, 1).performClick();
        Activity settings = mSettings.requireActivity();
        Intent pick = shadowOf(settings).getNextStartedActivity();

        // The picker app answers with a content URI that its provider serves.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 1600×1200 picture, 4:3, so cropping it to the home's shape has something to cut.
        ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        Uri picked = Uri.parse("content://com.example.gallery/pictures/7");
        // The resolver serves fresh bytes each time this URI is opened.
        shadowOf(mApp.getContentResolver()).registerInputStreamSupplier(picked,
                () -> new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        // android-crop's activity runs under Robolectric; its result goes back to the dialog.
        FileUtils.deleteQuietly(mCustom);
        // The custom file was deleted just before, so the file read below is the crop's output.
        Intent crop = shadowOf(settings).getNextStartedActivity();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        Host.settle(500);
        cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
        Host.settle(1000);
        // The crop activity's result code and intent are passed back as the settings activity's
        // result for the crop request.
        shadowOf(settings).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle();
        assertFalse(dialog.isAdded());
        BufferedImage cropped = ImageIO.read(mCustom);
        // Checks a 16:9 shape without dividing: 1600×900 gives 14400 on both sides.
        assertEquals(cropped.getWidth() * 9, cropped.getHeight() * 16);
        assertEquals(mCustom, shown(back(home)));
    }

    /** IntentService runs it on its worker thread while the main looper goes on. */
    private void runBingService(Intent intent) throws Exception {
        // create() then onStartCommand hands the intent to the IntentService, which works on it
        // off the main thread.
        IntentService service = Robolectric.buildService(BingPhotoOfTheDayService.class, intent).create().get();
        service.onStartCommand(intent, 0, 1);
        // Settles 50 ms at a time, at most 1400 times (70 s), until the service stops itself. The
        // final settle lets what it posted reach the main looper.
        for (int i = 0; i < 1400 && !shadowOf(service).isStoppedBySelf(); i++) {
            Host.settle(50);
        }
        Host.settle(1000);
    }

    @Test
    public void bingPhotoIsDownloadedOnceAndShownAtOnce() throws Exception {
        StandIns.start();
        ActivityController<LauncherActivity> home = homeBehindSettings();
        shadowOf(mApp).clearStartedServices();
        // Tile 2 chooses the daily photo and starts the download service.
        tile(true, 2).performClick();
        assertEquals(mApp.getString(R.string.using_bing_photo_of_the_day), ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(mApp).getNextStartedService();
        // The home is back on screen before the download ends, so the new picture must reach a
        // view that is already showing.
        ImageView background = back(home);
        runBingService(started);
        // Sorted by name, the last file in the data folder is the picture expected to be saved.
        File[] pictures = new File("stubs/standins/data/bing").listFiles();
        Arrays.sort(pictures);
        assertArrayEquals(FileUtils.readFileToByteArray(pictures[pictures.length - 1]), FileUtils.readFileToByteArray(mCustom));
        assertEquals(mCustom, shown(background));

        // The daily run finds the same picture and downloads nothing.
        FileUtils.writeStringToFile(mCustom, "kept", "UTF-8");
        // The file was overwritten with marker text, so a second download would replace it.
        runBingService(BingPhotoOfTheDayService.newIntent(mApp, false));
        assertEquals("kept", FileUtils.readFileToString(mCustom, "UTF-8"));
    }

    /** A zip in THEME_ROOT_PATH: info.txt, then pictures, each a name and a width. */
    private static void themeZip(String name, String info, Object... entries) throws Exception {
        // Each picture is a PNG entry of the given width and 30 px high.
        IconThemeHelper.THEME_ROOT_PATH.mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(IconThemeHelper.THEME_ROOT_PATH, name)))) {
            out.putNextEntry(new ZipEntry("info.txt"));
            out.write(info.getBytes("UTF-8"));
            // entries alternate a name and an Integer width, so they are read in pairs.
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry((String) entries[i]));
                ImageIO.write(new BufferedImage((Integer) entries[i + 1], 30, BufferedImage.TYPE_INT_RGB), "png", out);
            }
        }
    }

    /** Flips the icon theme switch; switched on with zips, the select dialog opens 250 ms later. */
    private void flipTheme() {
        click("use_icon_theme");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private void choose(int position) throws Exception {
        list(R.id.select_icon_theme_recyclerview).getChildAt(position).performClick();
        // Gives the chosen zip 500 ms to unpack.
        Host.settle(500);
    }

    @Test
    public void themeFromAZipShowsInFavouritesDrawerAndLists() throws Exception {
        settings(null);
        // With no zip present, the switch shows the no-zip toast; after two flips it is off.
        flipTheme();
        flipTheme();
        assertEquals(mApp.getString(R.string.use_icon_theme_no_zip, IconThemeHelper.THEME_ROOT_PATH),
                ShadowToast.getTextOfLatestToast());
        assertFalse(QueryPreferences.isCustomIconThemeEnabled(mApp));

        install("com.google.android.youtube.tv", "com.example.alpha");
        // A zip with an entry outside the theme folder installs nothing, and the switch goes back off.
        themeZip("evil.zip", "", "icon/a.png", 1, "../escaped.png", 1);
        // info.txt: a line with fewer than three fields is skipped.
        themeZip("hadara.zip", "com.google.android.youtube.tv;yt.png;yt.png\ncom.example.alpha;alpha.png\n"
                + "com.example.alpha;alpha.png;\n", "icon/yt.png", 50, "banner/yt.png", 320, "icon/alpha.png", 51);
        flipTheme();
        // evil.zip is listed at position 0, so choose(0) picks it and choose(1) picks hadara.zip.
        assertEquals("evil.zip", ((TextView) list(R.id.select_icon_theme_recyclerview).getChildAt(0)).getText());
        choose(0);
        File theme = IconThemeHelper.getIconThemePath(mApp);
        assertFalse(theme.exists());
        // Nothing is written outside the theme folder: escaped.png does not appear in the files
        // directory.
        assertFalse(new File(mApp.getFilesDir(), "escaped.png").exists());
        assertFalse(QueryPreferences.isCustomIconThemeEnabled(mApp));
        flipTheme();
        DialogFragment dialog = dialog();
        choose(1);
        assertFalse(dialog.isAdded());

        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // 320 and 51 are the widths given to banner/yt.png and icon/alpha.png. The favourites row
        // loads the banner, while the drawer and the app chooser load the icon.
        assertEquals(320, width(home.findViewById(R.id.favourite_apps_recyclerview), R.id.item_favourite_app, "tv"));
        RecyclerView drawer = drawer(home);
        assertEquals(51, width(drawer, R.id.item_app_icon, "alpha"));
        click("hide_apps");
        assertEquals(51, width(list(R.id.settings_appchooser_recyclerview), R.id.activity_icon, "alpha"));

        // Switching the theme off deletes the unpacked folder.
        flipTheme();
        Host.settle(500);
        assertFalse(theme.exists());

        // The dialog may close while the chosen theme still unzips.
        flipTheme();
        DialogFragment closed = dialog();
        list(R.id.select_icon_theme_recyclerview).getChildAt(1).performClick();
        closed.dismiss();
        mSettings.getParentFragmentManager().executePendingTransactions();
        // The unzip ends, then hands its result to the closed dialog.
        CountDownLatch unzipped = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one after another, so once this task has counted down,
        // every task queued there before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(unzipped::countDown);
        assertTrue(unzipped.await(10, TimeUnit.SECONDS));
        // The idle delivers what those tasks posted to the main looper after the dialog is already
        // gone.
        idle();
        assertFalse(closed.isAdded());
    }
}
