package com.obdavan.android.password.dropbox.v2.tasks;

import com.dropbox.core.e.a_2;
import com.dropbox.core.e.b.b_2;
import com.dropbox.core.e.b.k;
import com.dropbox.core.e.b.v;
import com.dropbox.core.e.b.z;
import com.dropbox.core.g;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListFilesTask extends DropboxTask<List<k>> {
    public ListFilesTask(a_2 dbxv2) {
        super(dbxv2);
    }

    /**
     * Keeps only entries that are instances of k. It recurses with the listing fetched from
     * listing.b() while listing.c() is true, so each further listing adds one stack frame. A null
     * listing ends the walk.
     */
    private void addEntries(b_2 fileRequests, List<k> files, v listing) throws g {
        if (listing == null) return;
        for (z entry : listing.a()) {
            if (entry instanceof k) {
                files.add((k) entry);
            }
        }
        if (listing.c()) {
            addEntries(fileRequests, files, fileRequests.d(listing.b()));
        }
    }

    @Override
    public AsyncResult<List<k>> a() {
        return run();
    }

    public AsyncResult<List<k>> run() {
        AsyncResult<List<k>> result = new AsyncResult<>();
        List<k> files = new ArrayList<>();
        try {
            b_2 fileRequests = client.b();
            v listing = fileRequests.c("");
            addEntries(fileRequests, files, listing);
            // Sorts by name ignoring case, in descending order because of the * -1. For example,
            // names "a", "B", "c" sort as c, B, a.
            Collections.sort(files, new Comparator() {
                int compareNames(k o1, k o2) {
                    return o1.a().compareToIgnoreCase(o2.a()) * -1;
                }

                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareNames((k) lhs, (k) rhs);
                }
            });
            result.setResult(files);
        } catch (g e) {
            e.printStackTrace();
            result.setException(e);
        }
        return result;
    }
}
