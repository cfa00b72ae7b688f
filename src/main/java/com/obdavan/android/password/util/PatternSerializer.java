/*
 * Converts lock patterns between cell lists and text. serialize and parse are inverses over a
 * comma-separated list of "row:column" pairs, isSamePattern compares two lists cell by cell, and
 * hashPattern builds the digit string described in its own comment. Null or empty input gives null
 * from serialize, parse and hashPattern.
 */
package com.obdavan.android.password.util;

import com.obdavan.android.password.widget.LockPatternView;

import java.util.ArrayList;
import java.util.List;

public class PatternSerializer {

    public static String serialize(List<LockPatternView.PatternCell> pattern) {
        String serialized = null;
        if (pattern != null && pattern.size() != 0) {
            StringBuilder buffer = new StringBuilder();
            for (LockPatternView.PatternCell cell : pattern) {
                if (buffer.length() > 0) {
                    buffer.append(',');
                }
                // Example: cells (0,0) and (1,2) give "0:0,1:2".
                buffer.append(cell.getRow()).append(':').append(cell.getColumn());
            }
            serialized = buffer.toString();
        }
        return serialized;
    }

    public static List<LockPatternView.PatternCell> parse(String pattern) {
        List<LockPatternView.PatternCell> loadedPattern = null;
        if (pattern != null && pattern.length() != 0) {
            // Expects exactly what serialize writes. A token without a colon throws
            // ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
            String[] pointStrings = pattern.split(",");
            loadedPattern = new ArrayList<>(pointStrings.length);
            String[] coords;
            for (String point : pointStrings) {
                coords = point.split(":");
                loadedPattern.add(LockPatternView.PatternCell.of(Integer.parseInt(coords[0]), Integer.parseInt(coords[1])));
            }
        }
        return loadedPattern;
    }

    public static boolean isSamePattern(List<LockPatternView.PatternCell> pattern1, List<LockPatternView.PatternCell> pattern2) {
        // Null lists, or lists of different length, never match; two empty lists do.
        if (pattern1 != null && pattern2 != null && pattern1.size() == pattern2.size()) {
            for (int i = 0; i < pattern1.size(); i++) {
                LockPatternView.PatternCell leftCell = pattern1.get(i);
                LockPatternView.PatternCell rightCell = pattern2.get(i);
                // Compares coordinates rather than object identity, so equal cells from different
                // lists match.
                if (leftCell == null || rightCell == null
                        || leftCell.getRow() != rightCell.getRow() || leftCell.getColumn() != rightCell.getColumn()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Turns the pattern into a digit string: first row + column of each cell,
     * then row * 3 + column + 1 of each cell.
     * @param lockPattern the presented pattern
     * @return the digit string, or null for an empty pattern
     */
    public static String hashPattern(List<LockPatternView.PatternCell> lockPattern) {
        String hash = null;
        if (lockPattern != null && lockPattern.size() != 0) {
            StringBuilder buffer = new StringBuilder();

            for (LockPatternView.PatternCell cell : lockPattern) {
                int prefix = cell.getRow();
                int suffix = cell.getColumn();

                // Example: cells (0,1) then (2,2) append 1 and then 4.
                buffer.append(prefix + suffix);
            }

            for (LockPatternView.PatternCell cell : lockPattern) {
                int prefix = cell.getRow() * 3;
                int suffix = cell.getColumn() + 1;
                // Numbers the cells 1 to 9 when rows and columns run 0 to 2. Continuing the
                // example, (0,1) gives 2 and (2,2) gives 9, so the result is "1429".
                buffer.append(prefix + suffix);
            }

            hash = buffer.toString();
        }

        return hash;
    }
}
