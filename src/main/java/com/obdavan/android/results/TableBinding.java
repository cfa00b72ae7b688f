/*
 * Pairs a Table with an optional ValueMapper. The one-argument constructor leaves the mapper null,
 * so getResolver can return null.
 */
package com.obdavan.android.results;

public class TableBinding {

    private Table table;
    private ValueMapper resolver;

    public TableBinding(Table table) {
        this(table, null);
    }

    public TableBinding(Table table, ValueMapper resolver) {
        this.table = table;
        this.resolver = resolver;
    }

    public Table getTable() {
        return table;
    }

    public ValueMapper getResolver() {
        return resolver;
    }
}
