/*
 * Stand-in for the Android support library's android.support.v7.widget.LinearLayoutManager (Google's Maven
 * only): lays the items of a RecyclerView out in one row or column.
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
    }
}
