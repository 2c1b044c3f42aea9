/*
 * Stand-in for the Android design library's android.support.design.widget.BottomSheetBehavior (Google's Maven
 * only): the state of a bottom sheet; expanded shows the whole sheet.
 */
package android.support.design.widget;

import android.view.View;

public class BottomSheetBehavior<V extends View> {

    public static final int STATE_EXPANDED = 3;

    private final V view;

    private BottomSheetBehavior(V view) {
        this.view = view;
    }

    public static <V extends View> BottomSheetBehavior<V> from(V view) {
        return new BottomSheetBehavior<>(view);
    }

    public void setState(int state) {
        if (state == STATE_EXPANDED) {
            view.setVisibility(View.VISIBLE);
        }
    }
}
