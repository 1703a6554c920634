/*
 * Lays its items out in a single horizontal row and decides, for a D-pad key press on one of its
 * children, whether that press should be consumed rather than letting focus move. Callers pass the
 * focused child, the direction and a fallback view to blockFocus. In left-to-right layouts, a DOWN
 * press on the last line also hands focus to that fallback view.
 */
package com.brimevia.launcher.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brimevia.launcher.R;
import com.brimevia.launcher.utils.Utils;

public class FavoritesHorizontalRecyclerView extends RecyclerView {

    private static final String TAG = "HorizontalRecyclerView";

    public FavoritesHorizontalRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public FavoritesHorizontalRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FavoritesHorizontalRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs,
                                           int defStyle) {
        super(context, attrs, defStyle);
        // The manager is set after super runs, so any layout manager created from XML attributes
        // is replaced by this single horizontal row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        this.setLayoutManager(layoutManager);
    }

    /**
     * Returns true when a press in focusDirection should stop at child v. An adapter must be
     * attached, because getAdapter() is dereferenced directly.
     */
    public boolean blockFocus(int focusDirection, View v, View followingViewFocus) {
        int currentPosition = this.getChildAdapterPosition(v);
        int itemCount = this.getAdapter().getItemCount();
        int numColumns = getResources().getInteger(R.integer.launcher_favorites_columns_count);
        // Number of items on the last line of a numColumns-wide grid: 10 items in 4 columns give
        // the remainder 2, while 8 items in 4 columns give 4, a full line.
        int lastLineCount = itemCount % numColumns != 0 ? itemCount % numColumns : numColumns;
        // With 10 items and 2 on the last line, positions 8 and 9 count as the last line.
        boolean isLastLine = currentPosition >= itemCount - lastLineCount;
        if (!Utils.isRtl(v)) {
            if (focusDirection == View.FOCUS_LEFT) {
                return currentPosition == 0;
            } else if (focusDirection == View.FOCUS_RIGHT) {
                return currentPosition == itemCount - 1;
            }
            if (focusDirection == View.FOCUS_DOWN && isLastLine) {
                // Focus is moved here before returning true, so the press is consumed and lands on
                // followingViewFocus.
                followingViewFocus.requestFocus();
                return true;
            }
        } else {
            if (focusDirection == View.FOCUS_LEFT) {
                return currentPosition == (itemCount - 1);
            } else if (focusDirection == View.FOCUS_RIGHT && currentPosition % getResources().getInteger(R.integer.launcher_favorites_columns_count) == 0) {
                return currentPosition == 0;
            }
            if (focusDirection == View.FOCUS_DOWN) {
                return currentPosition == (itemCount - 1);
            }
        }
        return false;
    }
}
