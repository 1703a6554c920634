/*
 * Shows its items as a vertically scrolling grid whose column count comes from an integer
 * resource. A helper tells callers whether a LEFT or RIGHT key press on a child should be consumed
 * because the child is at the start or end of the list. Mirrored layouts are handled by swapping
 * which end each direction stops at.
 */
package com.brimevia.launcher.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brimevia.launcher.R;
import com.brimevia.launcher.utils.Utils;

public class HorizontalRecyclerView extends RecyclerView {

    private static final String TAG = "HorizontalRecyclerView";

    public HorizontalRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public HorizontalRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
        // Items fill rows of launcher_highlighted_columns_count columns and scroll vertically,
        // whatever the class name suggests.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(),
                getResources().getInteger(R.integer.launcher_highlighted_columns_count), RecyclerView.VERTICAL, false);
        this.setLayoutManager(layoutManager);
    }

    /**
     * Returns true only for LEFT or RIGHT at the list ends, and false for any other direction.
     * With 5 items in left-to-right order, RIGHT is blocked at position 4 and LEFT at position 0;
     * in right-to-left order the two are reversed.
     */
    public boolean blockFocus(int focusDirection, View v) {
        int currentPosition = this.getChildAdapterPosition(v);
        int itemCount = this.getAdapter().getItemCount();
        if (!Utils.isRtl(v)) {
            if (focusDirection == View.FOCUS_LEFT) {
                return currentPosition == 0;
            } else if (focusDirection == View.FOCUS_RIGHT) {
                return currentPosition == itemCount - 1;
            }
        } else {
            if (focusDirection == View.FOCUS_LEFT) {
                return currentPosition == (itemCount - 1);
            } else if (focusDirection == View.FOCUS_RIGHT) {
                return currentPosition == 0;
            }
        }

        return false;
    }
}
