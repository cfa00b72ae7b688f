/*
 * One method that takes a name and a string value and returns a string.
 */
package com.obdavan.android.results;

public interface ValueMapper {

    String mapValue(String name, String value);
}
