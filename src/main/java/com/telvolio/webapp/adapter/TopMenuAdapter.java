/*
 * Binds LayoutItem objects to RecyclerView rows of centered text with a divider, styled by the
 * text and divider color strings given at construction. Tapping a row's container passes its item
 * to the MenuItemClickListener taken from the context.
 */
package com.telvolio.webapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kgortp.kfqortx.R;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.views.MenuItemClickListener;

import java.util.List;

public class TopMenuAdapter extends RecyclerView.Adapter<TopMenuAdapter.TopMenuViewHolder> {
    private Context context;
    private List<LayoutItem> items;
    private MenuItemClickListener listener;
    private String dividerColor;
    private String textColor;
    public TopMenuAdapter(Context context, List<LayoutItem> items, String textColor, String dividerColor) {
        this.context = context;
        this.items = items;
        // The context must implement MenuItemClickListener, or this cast throws
        // ClassCastException.
        listener = (MenuItemClickListener) context;
        this.textColor = textColor;
        this.dividerColor = dividerColor;
    }

    @Override
    public TopMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.top_menu_item, parent, false);
        return new TopMenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TopMenuViewHolder holder, final int position) {
        final LayoutItem item = items.get(position);
        // The size string is parsed as a float and applied in scaled pixels, so "14" gives 14sp.
        // An empty value leaves the layout's size, and a non-numeric one throws
        // NumberFormatException.
        if(!TextUtils.isEmpty(item.getTextSize())) {
            holder.label.setTextSize(Float.parseFloat(item.getTextSize()));
        }
        if(!TextUtils.isEmpty(textColor)) {
            // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
            // IllegalArgumentException for anything it cannot read; the same applies to the
            // divider color below.
            holder.label.setTextColor(Color.parseColor(textColor));
        }
        holder.label.setGravity(Gravity.CENTER);

        holder.label.setText(item.getTitle());
        // The item is captured as a final local, so the click delivers the object bound here.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.menuItemClick(item);
                }
            }
        });
        // Without a divider color, the divider keeps the background from its layout.
        if(!TextUtils.isEmpty(dividerColor)) {
            holder.divider.setBackgroundColor(Color.parseColor(dividerColor));
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class TopMenuViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        View divider;
        View container;

        public TopMenuViewHolder(View view) {
            super(view);
            // The label id comes from the cn.jzvd.R class rather than the app's R, so the inflated
            // row must contain a view with that id for the label to be found.
            label = (TextView) view.findViewById(cn.jzvd.R.id.text);
            divider = view.findViewById(R.id.ivDivider);
            container = view.findViewById(R.id.rlView);
        }
    }
}
