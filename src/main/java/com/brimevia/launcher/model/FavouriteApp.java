/*
 * Mutable record of one favourite app: its package name, position, background colour, whether it
 * shows a banner and whether it is a leanback app, all read and written through plain accessors.
 */
package com.brimevia.launcher.model;

public class FavouriteApp {
    private int mBackgroundColor;
    private String mPackageName;
    /**
     * Defaults to true, so a new instance uses a banner until setUsingBanner(false) is called; the
     * other fields start at 0, null or false.
     */
    private boolean mUsingBanner = true;
    private int mPosition;
    private boolean mIsLeanback;

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public boolean isUsingBanner() {
        return mUsingBanner;
    }

    public void setUsingBanner(boolean usingBanner) {
        mUsingBanner = usingBanner;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
    }

    public boolean isLeanback() {
        return mIsLeanback;
    }

    public void setIsLeanback(boolean isLeanback) {
        mIsLeanback = isLeanback;
    }
}
