/*
 * Wraps Dropbox file metadata in recycler-list items that each show a Dropbox icon, the file name
 * without its last extension and a readable file size. Items get fresh ids from IdGenerator,
 * findFile turns an item id back into its metadata, and removeFile and setFiles change which files
 * the list shows.
 */
package com.obdavan.android.password.dropbox.v2;

import android.content.Context;
import android.text.format.Formatter;

import com.dropbox.core.v2.files.FileMetadata;
import com.fingersoft.android.loginbook.R;
import com.obdavan.android.ui.recycler.AdapterItem;
import com.obdavan.android.ui.recycler.BaseViewHolder;
import com.obdavan.android.ui.recycler.IconSubtitleViewHolder;
import com.obdavan.android.ui.recycler.ItemListAdapter;
import com.obdavan.android.ui.recylerview.IdGenerator;

import java.util.ArrayList;
import java.util.List;

class FileListAdapter extends ItemListAdapter {

    public static class FileItem extends AdapterItem {

        private FileMetadata file;

        public FileItem(FileMetadata file) {
            super(IdGenerator.nextId());
            this.file = file;
        }

        /**
         * Cuts at the last dot, so "backup.tar.pwd" shows as "backup.tar". ".pwd" keeps its full
         * name because lastDot is 0, a name with no dot is kept as is, and a null file gives "".
         */
        private String getBaseName() {
            final String name;
            if (file == null) {
                name = "";
            } else {
                name = file.getName();
                if (name != null && name.length() != 0) {
                    int lastDot = name.lastIndexOf('.');
                    if (lastDot > 0) {
                        return name.substring(0, lastDot);
                    }
                }
            }
            return name;
        }

        @Override
        public int getViewType() {
            return IconSubtitleViewHolder.subtitleLayout;
        }

        @Override
        public void bind(ItemListAdapter adapter, BaseViewHolder baseViewHolder) {
            IconSubtitleViewHolder vh = (IconSubtitleViewHolder) baseViewHolder;
            vh.icon.setImageResource(R.drawable.web_dropbox);
            vh.title.setText(getBaseName());
            // The byte count is formatted with the item view's context, so size units follow the
            // device settings.
            vh.subtitle.setText(Formatter.formatFileSize(vh.itemView.getContext(), file.getSize()));
        }
    }

    FileListAdapter(Context context, List<FileMetadata> fileList) {
        super(context, toItems(fileList), false);
    }

    /**
     * A null or empty list gives an empty list, never null. Each call makes new items with new
     * ids, so ids from an earlier list no longer match.
     */
    public static List<AdapterItem> toItems(List<FileMetadata> fileList) {
        List<AdapterItem> items = new ArrayList<>();
        if (fileList != null && fileList.size() > 0) {
            for (FileMetadata f : fileList) {
                items.add(new FileItem(f));
            }
        }
        return items;
    }

    public FileMetadata findFile(long id) {
        // The cast assumes every item in this adapter is a FileItem, which holds as long as items
        // come only from toItems.
        FileItem item = (FileItem) getItemForId(id);
        return item == null ? null : item.file;
    }

    public void removeFile(FileMetadata file) {
        if (file == null || getItems() == null) {
            return;
        }
        List<AdapterItem> items = getItems();
        // Only the first item whose metadata equals the argument is removed. notifyItemRemoved
        // uses that one position so the list can animate the change without a full redraw.
        for (int i = 0; i < items.size(); ++i) {
            FileItem item = (FileItem) items.get(i);
            if (item.file.equals(file)) {
                items.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    public void setFiles(List<FileMetadata> fileList) {
        if (fileList != null && fileList.size() > 0) {
            setItems(toItems(fileList));
        } else {
            // An empty or null list goes to setItems as null, not as an empty list.
            setItems(null);
        }
    }
}
