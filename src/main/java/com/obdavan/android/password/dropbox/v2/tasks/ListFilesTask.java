/*
 * Lists the file entries of one Dropbox folder on a background job. It follows continuation
 * cursors until the listing is complete, keeps only files, and sorts them by name in reverse
 * case-insensitive order. On a Dropbox error the partial list is dropped, the result stays null
 * and the exception is set.
 */
package com.obdavan.android.password.dropbox.v2.tasks;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListFilesTask extends DropboxTask<List<FileMetadata>> {
    public ListFilesTask(DbxClientV2 dbxv2) {
        super(dbxv2);
    }

    /**
     * Keeps only entries that are instances of FileMetadata. It recurses with the listing fetched from
     * listing.getCursor() while listing.getHasMore() is true, so each further listing adds one stack frame. A null
     * listing ends the walk.
     */
    private void addEntries(DbxUserFilesRequests fileRequests, List<FileMetadata> files, ListFolderResult listing) throws DbxException {
        if (listing == null) return;
        for (Metadata entry : listing.getEntries()) {
            if (entry instanceof FileMetadata) {
                files.add((FileMetadata) entry);
            }
        }
        if (listing.getHasMore()) {
            addEntries(fileRequests, files, fileRequests.listFolderContinue(listing.getCursor()));
        }
    }

    @Override
    public AsyncResult<List<FileMetadata>> doAsync() {
        return run();
    }

    public AsyncResult<List<FileMetadata>> run() {
        AsyncResult<List<FileMetadata>> result = new AsyncResult<>();
        List<FileMetadata> files = new ArrayList<>();
        try {
            DbxUserFilesRequests fileRequests = client.files();
            // An error thrown here or in any later continuation call jumps to the catch, so a
            // caller never sees a half-built list.
            ListFolderResult listing = fileRequests.listFolder("");
            addEntries(fileRequests, files, listing);
            // The comparison is negated to give descending order. "b.pwd" comes before "A.pwd"
            // because compareToIgnoreCase("A.pwd", "b.pwd") is negative, and flipping its sign
            // makes it positive. Names that UploadFileTask builds start with a
            // year-month-day-hour-minute stamp, so this order puts the newest upload first.
            Collections.sort(files, new Comparator() {
                int compareNames(FileMetadata o1, FileMetadata o2) {
                    return o1.getName().compareToIgnoreCase(o2.getName()) * -1;
                }

                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareNames((FileMetadata) lhs, (FileMetadata) rhs);
                }
            });
            result.setResult(files);
        } catch (DbxException e) {
            e.printStackTrace();
            result.setException(e);
        }
        return result;
    }
}
