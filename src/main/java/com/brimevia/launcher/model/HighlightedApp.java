package com.brimevia.launcher.model;

import android.graphics.drawable.Drawable;

/**
 * Mutable holder for one highlighted app. The icon is a drawable resource id; -1 (the default)
 * means the iconDrawable is shown instead. The action is "app:PACKAGE" or "internal:COMMAND".
 * Label, icon drawable and action stay null until set.
 */
public class HighlightedApp {
    private String mLabel;
    private int mIcon = -1;
    private Drawable mIconDrawable;
    private String mAction;

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public int getIcon() {
        return mIcon;
    }

    public void setIcon(int icon) {
        mIcon = icon;
    }

    public Drawable getIconDrawable() {
        return mIconDrawable;
    }

    public void setIconDrawable(Drawable iconDrawable) {
        mIconDrawable = iconDrawable;
    }

    public String getAction() {
        return mAction;
    }

    public void setAction(String action) {
        mAction = action;
    }
}
