/*
 * Mutable record of an icon theme entry: a package name plus an icon name and a banner name, each
 * read and written through plain accessors and null until set.
 */
package com.brimevia.launcher.model;

public class IconTheme {
    private String mPackageName;
    private String mIconName;
    private String mBannerName;


    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public String getIconName() {
        return mIconName;
    }

    public void setIconName(String iconName) {
        mIconName = iconName;
    }

    public String getBannerName() {
        return mBannerName;
    }

    public void setBannerName(String bannerName) {
        mBannerName = bannerName;
    }
}
