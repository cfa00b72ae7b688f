/*
 * Hands out increasing ids from one static counter that starts at 100.
 */
package com.obdavan.android.ui.recylerview;

public class IdGenerator {

    private static long nextId = 100;

    public static long nextId() {
        return nextId++;
    }

}
