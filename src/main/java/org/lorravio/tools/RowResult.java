/*
 * Reads the column labels from the metadata once, in the constructor, and then gathers the rows
 * handed to addRow, storing them as given. The keys of a row are 1-based positions, so key k
 * matches entry k-1 of the label list.
 */
package org.lorravio.tools;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Rows of a raw query, each a map from column index (from 1) to value.
 */
public class RowResult {
    private final List<String> columnNames =new ArrayList<>();
    private final List<HashMap<Integer,Object>> rows =new ArrayList<>();

    public RowResult(ResultSetMetaData metaData) throws SQLException {
        // JDBC numbers columns from 1, so the loop runs to the count inclusive. getColumnLabel
        // gives the AS alias where there is one, so salary AS pay is listed as pay.
        for(int i=1;i<=metaData.getColumnCount();i++)
            columnNames.add(metaData.getColumnLabel(i));
    }

    public int getColumnCount() {
        return columnNames.size();
    }

    public void addRow(HashMap<Integer,Object> row) {
        rows.add(row);
    }

    public List<String> getColumnNames() {
        return columnNames;
    }

    public List<HashMap<Integer,Object>> getRows() {
        return rows;
    }
}
