/*
 * Immutable value holding a column name, the two ends of its range and whether results are sorted
 * on that column. The ends are plain Objects, so callers may pass any type: the tests give int
 * bounds for the double salary column.
 */
package org.lorravio.tools;

/**
 * A BETWEEN condition on one column, optionally ordering the result by it.
 */
public class RangeParam {
    private final String columnName;
    private final Object start;
    private final Object end;
    private final boolean ordered;

    public RangeParam(String columnName, Object start, Object end, boolean ordered) {
        this.columnName=columnName;
        this.start=start;
        this.end=end;
        this.ordered=ordered;
    }

    public String getColumnName() {
        return columnName;
    }

    public Object getStart() {
        return start;
    }

    public Object getEnd() {
        return end;
    }

    public boolean isOrdered() {
        return ordered;
    }
}
