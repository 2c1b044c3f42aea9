/*
 * Base for list adapters that inflate one item layout and leave binding to subclasses. It keeps
 * its own copy of the items, changed only through setItems and clear, and each of those notifies
 * observers. getView reuses rows through a BaseViewHolder stored as the row's tag, and updates the
 * holder's position before bindItem.
 */
package com.telvolio.webapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 用一个布局显示一组数据的列表适配器
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    private final LayoutInflater inflater;
    private final int itemLayoutResId;
    private final List<T> items = new ArrayList<>();

    public BaseListAdapter(Context context, int itemLayoutResId) {
        this.inflater = LayoutInflater.from(context);
        this.itemLayoutResId = itemLayoutResId;
    }

    protected abstract void bindItem(BaseViewHolder holder, T item);

    /**
     * Copies into the adapter's own list, so later changes to the argument do not show.
     */
    public void setItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        // A position out of range gives null instead of throwing, so bindItem may receive null.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the list attaches the row itself. The holder is made
            // once per row view and reused when the row is recycled.
            convertView = inflater.inflate(itemLayoutResId, parent, false);
            convertView.setTag(new BaseViewHolder(convertView));
        }
        BaseViewHolder holder = (BaseViewHolder) convertView.getTag();
        // Refreshed on every call, because a recycled row now shows a different item.
        holder.position = position;
        bindItem(holder, getItem(position));
        return convertView;
    }
}
