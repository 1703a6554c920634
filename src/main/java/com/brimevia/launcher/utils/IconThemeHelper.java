/*
 * Installs, removes and reads icon themes packaged as ZIP archives. Archives are listed from a
 * folder on external storage. UnzipTheme replaces the app-private theme folder with the contents
 * of a chosen archive, and DeleteTheme removes that folder. Once a theme is extracted,
 * setIconThemeList must be called on the shared instance to parse the theme's info file into a
 * list, which getIconTheme then searches by package name; icon and banner files are found by name
 * under fixed subfolders of the same private folder.
 */
package com.brimevia.launcher.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.brimevia.launcher.model.IconTheme;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.apache.commons.io.FileUtils;

/**
 * This class does the most part of the Icon Theme mechanism. It retrieve the ZIP file and extract it.
 * When themes gets updated, it is possible with this class that the current theme gets deleted and
 * a new one extracted.
 */

public class IconThemeHelper {

    private static final String TAG = "LauncherIconTheme";
    private static final String THEME_PATH = "theme";
    private static final String THEME_ICON_FOLDER = "icon";
    private static final String THEME_BANNER_FOLDER = "banner";
    private static final String THEME_INFO_FILE = "info.txt";
    /**
     * Folder scanned by getIconThemeZipFiles for archives; it is separate from the private folder
     * that UnzipTheme writes to.
     */
    public static final File THEME_ROOT_PATH = new File(Environment.getExternalStorageDirectory() + "/LauncherIconTheme");

    private static IconThemeHelper sIconThemeHelper;
    private Context mContext;
    private List<IconTheme> mIconThemeList;

    public static IconThemeHelper get(Context context) {
        if (sIconThemeHelper == null) {
            sIconThemeHelper = new IconThemeHelper(context);
        }

        return sIconThemeHelper;
    }

    private IconThemeHelper(Context context) {
        // Keeps the application context, so the long-lived shared instance does not hold a
        // reference to the caller's own context.
        mContext = context.getApplicationContext();
        // Starts empty, so getIconTheme returns null for every package until setIconThemeList has
        // run.
        mIconThemeList = new ArrayList<>();
    }

    private List<IconTheme> loadIconThemeList() {
        // Read the info file contained inside the installed theme.
        List<IconTheme> iconThemeList = new ArrayList<>();

        try {
            // Reads every line of theme/info.txt under the app's files directory at once, so an
            // unreadable file throws before any line is parsed.
            List<String> lines = FileUtils.readLines(new File(getIconThemePath(mContext) + "/" + THEME_INFO_FILE), "UTF-8");

            for (String line : lines) {
                // The limit of 3 keeps any extra semicolons in the banner field:
                // "pkg;icon.png;b;c" gives the banner "b;c", while "pkg;icon.png" gives two fields
                // and is skipped.
                String[] splitted = line.split(";", 3);

                // If there are fewer than 3 fields, skip this.
                if (splitted.length != 3) {
                    continue;
                }

                String packageName = splitted[0];

                String iconName = splitted[1];

                String bannerName = splitted[2];

                IconTheme iconTheme = new IconTheme();
                iconTheme.setPackageName(packageName);
                iconTheme.setIconName(iconName);
                iconTheme.setBannerName(bannerName);

                // add an IconTheme object
                iconThemeList.add(iconTheme);
            }
        } catch (IOException ignored) {
            // A missing or unreadable file is only logged, and the method returns an empty list
            // instead of failing.
            Log.e(TAG, "Cannot open theme's info.txt file");
        }

        Log.i(TAG, "Found " + iconThemeList.size() + " packages in this theme");

        return iconThemeList;
    }

    /**
     * Replaces the cached list wholesale; call it after a theme is extracted or deleted so lookups
     * match the files on disk.
     */
    public void setIconThemeList() {
        mIconThemeList = loadIconThemeList();
    }

    /**
     * Linear, case-insensitive scan that returns the first entry whose package matches, or null; a
     * null packageName throws NullPointerException.
     */
    public IconTheme getIconTheme(String packageName) {
        for (IconTheme iconTheme : mIconThemeList) {
            if (packageName.equalsIgnoreCase(iconTheme.getPackageName())) {
                return iconTheme;
            }
        }

        return null;
    }

    /**
     * Get a list of available themes.
     * @return List of zip themes in the given folder.
     */

    public static List<File> getIconThemeZipFiles() {
        if (!THEME_ROOT_PATH.exists()) {
            Log.e(TAG, "Folder " + THEME_ROOT_PATH + " does not exist.");

            return new ArrayList<>();
        }

        String[] extensions = {"zip"};
        // Only the folder itself is searched, not its subfolders, for names ending in .zip; a
        // missing folder was already answered above with an empty list.
        Collection<File> zipFilesCollection = FileUtils.listFiles(THEME_ROOT_PATH, extensions, false);
        List<File> zipFiles = new ArrayList<>(zipFilesCollection);
        Collections.sort(zipFiles);

        Log.i(TAG, "Found " + zipFiles.size() + " themes.");

        return zipFiles;
    }

    public static File getIconThemePath(Context context) {
        return new File(context.getFilesDir() + "/" + THEME_PATH);
    }

    public static File getIconThemeIconPath(Context context, String iconName) {
        return new File(getIconThemePath(context) + "/" + THEME_ICON_FOLDER + "/" + iconName);
    }

    public static File getIconThemeBannerPath(Context context, String bannerName) {
        return new File(getIconThemePath(context) + "/" + THEME_BANNER_FOLDER + "/" + bannerName);
    }

    /**
     * Callback used by the AsyncTask subclasses to report their result.
     */

    public interface AsyncResponse {
        void processFinish(Object output);
    }

    /**
     * Run with execute(archive, destination): both files are required, and a missing second one
     * throws ArrayIndexOutOfBoundsException. The Boolean result reaches the delegate on the main
     * thread.
     */
    public static class UnzipTheme extends AsyncTask<File, Void, Boolean> {
        private AsyncResponse mAsyncResponse = null;

        public UnzipTheme(AsyncResponse delegate) {
            this.mAsyncResponse = delegate;
        }

        @Override
        protected Boolean doInBackground(File... params) {
            Boolean outcome = false;

            File theme = params[0];
            File themePath = params[1];

            // If there's already a theme in the destination directory, let's remove it.
            if (themePath.exists()) {
                try {
                    Log.i(TAG, "A theme was already installed, let's clean it up...");
                    FileUtils.deleteDirectory(themePath);
                } catch (IOException ignored) {
                    Log.e(TAG, "Cannot delete " + themePath.getAbsolutePath() + " folder.");
                    return outcome;
                }
            }

            // unzip the icon theme file
            try {
                Log.i(TAG, "Trying to unzip " + theme);
                ZipFile zipFile = new ZipFile(theme);
                // Canonical form resolves symbolic links and ".." segments, so the comparison
                // below works on real paths.
                String destination = themePath.getCanonicalPath();

                for (Object header : zipFile.getFileHeaders()) {
                    String entryName = ((FileHeader) header).getFileName();
                    String entryPath = new File(destination, entryName).getCanonicalPath();

                    // Each entry must resolve to the destination itself or below it. The separator
                    // is appended so that with destination /x/theme an entry resolving to
                    // /x/theme2/a is rejected, while /x/theme/icon/a passes. One rejected entry
                    // aborts before any file is written.
                    if (!entryPath.equals(destination) && !entryPath.startsWith(destination + File.separator)) {
                        Log.e(TAG, "Entry " + entryName + " of " + theme + " lies outside " + destination);
                        return outcome;
                    }
                }

                zipFile.extractAll(themePath.getAbsolutePath());

                outcome = true;
            } catch (ZipException e) {
                Log.e(TAG, "Cannot extract " + theme, e);
            } catch (IOException e) {
                Log.e(TAG, "Cannot extract " + theme, e);
            }

            return outcome;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The Boolean is passed as Object, so the receiver must cast it; the delegate must not
            // be null.
            mAsyncResponse.processFinish(result);
        }
    }

    /**
     * Run with execute(folder) to remove a theme folder and everything inside it; there is no
     * callback, and a failure is only logged.
     */
    public static class DeleteTheme extends AsyncTask<File, Void, Void> {

        @Override
        protected Void doInBackground(File... params) {
            try {
                Log.i(TAG, "Deleting theme.");
                FileUtils.deleteDirectory(params[0]);
            } catch (IOException ignored) {
                Log.e(TAG, "Cannot delete " + params[0].getAbsolutePath() + " folder.");
            }

            return null;
        }
    }
}
