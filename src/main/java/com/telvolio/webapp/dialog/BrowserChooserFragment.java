/*
 * Lets the user pick one of the installed web browsers and open a stored URL in it. onCreate
 * queries every activity that handles a browsable http VIEW intent, and the inner adapter lists
 * them with icon and label. A row tap records the choice in selectedIndex, and the OK button
 * launches the chosen package with the URL. setUrl must be called before OK is pressed, or OK only
 * shows a toast.
 */
package com.telvolio.webapp.dialog;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.webshell.app.R;
import com.telvolio.webapp.utils.LogUtil;

import java.util.List;

public class BrowserChooserFragment extends DialogFragment implements View.OnClickListener {

    /**
     * The views and the adapter are created in onCreateView, so they exist only once the
     * fragment's view has been built.
     */
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private BrowserAdapter browserAdapter;
    private PackageManager packageManager;
    /**
     * Filled once in onCreate; positions in this list are the adapter positions and the values
     * held in selectedIndex.
     */
    private List<ResolveInfo> resolveInfos;
    private LayoutInflater layoutInflater;
    private Button cancelButton;
    private Button okButton;
    /**
     * -1 means no browser chosen yet; otherwise it is an index into resolveInfos.
     */
    private int selectedIndex = -1;
    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(STYLE_NO_TITLE, 0);
        packageManager = getContext().getPackageManager();
        // Queried before any view exists because the adapter's item count and rows read this list.
        resolveInfos = queryBrowsers();
        layoutInflater = LayoutInflater.from(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.browser_list_layout, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rvBrowerList);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        browserAdapter = new BrowserAdapter();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(browserAdapter);
        cancelButton = (Button) view.findViewById(R.id.btnCancel);
        okButton = (Button) view.findViewById(R.id.btnOk);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        return view;
    }

    private List<ResolveInfo> queryBrowsers() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse("http://"));
        return packageManager.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        // Any click other than OK with a valid choice, such as Cancel, falls through to dismiss.
        if (v.getId() == R.id.btnOk) {
            // Without a browser or a URL the dialog stays open so the user can still choose.
            if (selectedIndex == -1 || TextUtils.isEmpty(url)) {
                Toast.makeText(getContext(), "请选择浏览器", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            String packageName = resolveInfos.get(selectedIndex).activityInfo.packageName;
            // The target class is the package's launcher activity, resolved through its launch
            // intent, not the activity that matched the browsable query.
            String className = packageManager.getLaunchIntentForPackage(packageName).resolveActivity(packageManager).getClassName();
            LogUtil.log(className);
            intent.setClassName(packageName, className);
            getContext().startActivity(intent);
        }
        this.dismiss();
    }

    /**
     * Lists resolveInfos and keeps the visible selection state in step with selectedIndex.
     */
    class BrowserAdapter extends RecyclerView.Adapter<BrowserViewHolder> {

        @Override
        public BrowserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BrowserViewHolder(layoutInflater.inflate(R.layout.browser_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final BrowserViewHolder holder, int position) {
            Drawable drawable = resolveInfos.get(position).activityInfo.loadIcon(packageManager);
            holder.icon.setImageDrawable(drawable);
            LogUtil.log(resolveInfos.get(position).activityInfo.packageName);
            holder.label.setText(packageManager.getApplicationLabel(resolveInfos.get(position).activityInfo.applicationInfo).toString());
            // Set on every bind so that recycled row views do not keep a stale highlight.
            holder.itemView.setSelected(position == selectedIndex);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the holder's current adapter position, not the captured bind position,
                    // which can be out of date once rows move.
                    if (selectedIndex != holder.getAdapterPosition()) {
                        // findViewByPosition returns null when the old row is scrolled off screen;
                        // that row is cleared by the setSelected call on its next bind.
                        if (selectedIndex > -1 && layoutManager.findViewByPosition(selectedIndex) != null) {
                            layoutManager.findViewByPosition(selectedIndex).setSelected(false);
                        }
                        holder.itemView.setSelected(true);
                        selectedIndex = holder.getAdapterPosition();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 before onCreate has filled the list.
            return resolveInfos == null ? 0 : resolveInfos.size();
        }
    }

    class BrowserViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;

        public BrowserViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.ivAppIcon);
            label = (TextView) itemView.findViewById(R.id.tvAppName);
        }
    }
}
