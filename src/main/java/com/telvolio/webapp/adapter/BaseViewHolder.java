/*
 * Caches the child views of one list item by id, so each id is looked up once. Also carries the
 * item's position, which only classes in the same package can set.
 */
package com.telvolio.webapp.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项的视图，记住找过的子视图和正在绑定的位置
 */
public class BaseViewHolder {

    private final View itemView;
    private final SparseArray<View> views = new SparseArray<>();
    int position;

    public BaseViewHolder(View itemView) {
        this.itemView = itemView;
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            // A missing id is cached as null, so the lookup runs again on the next call.
            views.put(viewId, view);
        }
        return view;
    }

    public int getPosition() {
        return position;
    }
}
