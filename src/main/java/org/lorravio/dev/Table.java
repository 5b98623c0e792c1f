package org.lorravio.dev;

import java.util.ArrayList;
import java.util.List;

/**
 * Column headers and rows of a table or a query.
 */
public class Table {
    private final List<String> headers;
    /**
     * Rows keep the order added; the lists are held and returned as given, not copied.
     */
    private final List<List<Object>> rows =new ArrayList<>();

    public Table(List<String> headers) {
        this.headers=headers;
    }

    public void addRow(List<Object> row) {
        rows.add(row);
    }

    public List<String> getHeaders() {
        return headers;
    }

    public List<List<Object>> getRows() {
        return rows;
    }
}
