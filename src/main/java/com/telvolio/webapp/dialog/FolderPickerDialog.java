/*
 * Browses external storage as a dialog and reports a picked path to a PickListener. The title
 * shows the current folder. Tapping a folder navigates into it and reloads the list; tapping a
 * file only marks it selected. When the dialog was built without suffixes, only folders are listed
 * and OK reports the current folder. With suffixes, matching files are listed too and OK reports
 * the selected file. Navigation never goes above rootPath, because the parent entry is added only
 * below it.
 */
package com.telvolio.webapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.webshell.app.R;
import com.telvolio.webapp.adapter.BaseListAdapter;
import com.telvolio.webapp.adapter.BaseViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FolderPickerDialog extends Dialog {
    /**
     * Read once when the class loads; navigation starts here and isRootPath compares paths against
     * it by exact string match.
     */
    private static final String rootPath = Environment.getExternalStorageDirectory().toString();
    private TextView titleView;
    private TextView cancelView;
    private TextView okView;
    private ListView listView;
    private String currentPath;
    private FolderAdapter folderAdapter;
    /**
     * null means folder-picking mode; a first element of "*" lists every file, and any other
     * values are matched as path endings.
     */
    private String suffixes[];
    private PickListener listener;
    private final String wildcard = "*";

    public FolderPickerDialog(Context context, PickListener listener, String... suffixes) {
        super(context);
        this.listener = listener;
        // An empty varargs array becomes null, so calling with no suffixes selects folder-picking
        // mode.
        this.suffixes = (suffixes == null || suffixes.length == 0) ? null : suffixes;
        this.initView(context);
    }

    private void initView(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_folder_dialog);
        titleView = (TextView) findViewById(R.id.title_tv);
        listView = (ListView) findViewById(R.id.folder_lv);
        cancelView = (TextView) findViewById(R.id.cancel_tv);
        okView = (TextView) findViewById(R.id.ok_tv);


        cancelView.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
        okView.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        confirmSelection();
                        dismiss();
                    }
                });

        // Sets currentPath before loadFiles reads it, and the adapter is built before loadFiles
        // fills it.
        navigateTo(rootPath);

        folderAdapter = new FolderAdapter(context, R.layout.folder_item);
        loadFiles();
        listView.setAdapter(folderAdapter);

        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        // The parent entry at position 0 is a directory too, so tapping it moves
                        // one level up.
                        if (folderAdapter.getItem(position).isDirectory()) {
                            navigateTo(folderAdapter.getItem(position).getAbsolutePath());
                            // Clears the old listing before loadFiles puts in the new folder's
                            // entries.
                            folderAdapter.clear();
                            loadFiles();
                            folderAdapter.notifyDataSetChanged();
                        } else {
                            folderAdapter.setSelectedPosition(position);
                        }
                    }

                });
    }

    private void confirmSelection() {
        if (listener != null) {
            // In folder mode the result is the folder being shown, whatever row is highlighted.
            if (suffixes == null) {
                listener.onPickEvent(currentPath);
            } else {
                File file = folderAdapter.getItem(folderAdapter.getSelectedPosition());
                // A null item is passed on to the listener as a null path.
                listener.onPickEvent(file == null ? null : file.getAbsolutePath());
            }
            dismiss();
        }

    }

    /**
     * Keeps currentPath and the visible title together; loadFiles must be called after this to
     * refresh the list.
     */
    private void navigateTo(String path) {
        currentPath = path;
        titleView.setText(path);
    }

    private void loadFiles() {
        List<File> files = new ArrayList<>();
        File[] children = new File(currentPath).listFiles();
        // listFiles returns null for an unreadable or missing folder; an empty array turns that
        // into an empty listing.
        if (children == null) {
            children = new File[0];
        }
        for (File child : children) {
            if (child.isDirectory()) {
                files.add(child);
            } else {
                // When suffixes is null, non-directory entries are skipped entirely, so only
                // folders appear.
                if (suffixes != null && suffixes.length > 0) {
                    if (wildcard.equals(suffixes[0])) {
                        files.add(child);
                    } else {
                        for (int i = 0; i < suffixes.length; i++) {
                            if (child.getAbsolutePath().endsWith(suffixes[i])) {
                                files.add(child);
                            }
                        }
                    }
                }
            }
        }

        // directories first, then by name
        Collections.sort(files, new Comparator<File>() {
            public int compareFiles(File o1, File o2) {
                // Folders sort before files. Names are compared case-insensitively in ascending
                // order: "apple" vs "Banana" gives -("banana".compareTo("apple")), a negative
                // value, so apple comes first.
                if (o1.isDirectory() && o2.isFile()) {
                    return -1;
                }
                if (o1.isFile() && o2.isDirectory()) {
                    return 1;
                }
                return -o2.getName().toLowerCase().compareTo(o1.getName().toLowerCase());
            }

            @Override
            public int compare(File arg0, File arg1) {
                return compareFiles(arg0, arg1);
            }
        });

        // Added after sorting so the parent folder always stays in the first row.
        if (!isRootPath(currentPath)) {
            files.add(0, new File(currentPath).getParentFile());
        }
        folderAdapter.setItems(files);
        // A new listing clears any earlier file selection.
        folderAdapter.setSelectedPosition(-1);

    }

    private boolean isRootPath(String path) {
        return rootPath.equals(path);
    }

    class FolderAdapter extends BaseListAdapter<File> {

        private int selectedPosition = -1;

        public FolderAdapter(Context ctx, int itemLayoutResId) {
            super(ctx, itemLayoutResId);
        }

        @Override
        protected void bindItem(BaseViewHolder holder, File item) {
            ImageView icon = (ImageView) holder.getView(cn.jzvd.R.id.icon);
            TextView text = (TextView) holder.getView(cn.jzvd.R.id.text);

            icon.setBackgroundResource(item.isFile() ? R.drawable.ic_file : R.drawable.folder);
            // Row 0 is labelled as the parent entry only below the root, where loadFiles put the
            // parent folder there; at the root every row shows its own name.
            text.setText((isRootPath(currentPath) || holder.getPosition() != 0) ? item.getName() : "上级/");
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            // Redraws the rows so they can reflect the new selection.
            notifyDataSetChanged();
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

    }

    public interface PickListener {
        void onPickEvent(String pickedPath);
    }
}
