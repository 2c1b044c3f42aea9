/*
 * Binds a list of FloatMenuItem objects to RecyclerView rows that each show an icon and a label.
 * Tapping the icon hands that item to the MenuItemClickListener taken from the context.
 */
package com.telvolio.webapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kgortp.kfqortx.R;
import com.telvolio.webapp.modes.FloatMenuItem;
import com.telvolio.webapp.utils.ResourceUtil;
import com.telvolio.webapp.views.MenuItemClickListener;

import java.util.List;

public class FloatMenuAdapter extends RecyclerView.Adapter<FloatMenuAdapter.FloatMenuViewHolder> {
    private Context context;
    private List<FloatMenuItem> items;
    private MenuItemClickListener listener;
    public FloatMenuAdapter(Context context, List<FloatMenuItem> items) {
        this.context = context;
        this.items = items;
        // The context must implement MenuItemClickListener, or this cast throws ClassCastException
        // when the adapter is built.
        listener = (MenuItemClickListener) context;
    }

    @Override
    public FloatMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.float_menu_item, parent, false);
        return new FloatMenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FloatMenuViewHolder holder, final int position) {
        // A drawable id of -1 is treated as not found, and the icon then keeps whatever image the
        // holder already shows.
        int iconId = ResourceUtil.getDrawableId(context, items.get(position).getBtnImage());
        if (iconId != -1) {
            holder.icon.setImageResource(iconId);
        }
        // Only the icon gets a click listener; the label has none. The item is looked up by the
        // position captured at bind time.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.menuItemClick(items.get(position));
                }
            }
        });
        // Null or empty text sets an empty label explicitly, so a recycled holder does not keep
        // the previous item's text.
        if (!TextUtils.isEmpty(items.get(position).getBtnText())) {
            holder.label.setText(items.get(position).getBtnText());
        } else {
            holder.label.setText("");
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of failing.
        return items == null ? 0 : items.size();
    }

    static class FloatMenuViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;

        public FloatMenuViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.imageView);
            label = (TextView) view.findViewById(R.id.textView);
        }
    }
}
