/*
 * Accumulates a table name, column mappings and AND-joined WHERE clauses, then runs them as a
 * query, update or delete on a given SQLiteDatabase. Every setter returns this, so calls chain.
 * State is kept between calls, so each further where adds to the same selection.
 */
package com.alnoria.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the table, projection and WHERE clause of a query, update or delete. Clauses are joined
 * with AND and their values always travel as arguments.
 */
public class SelectionBuilder {

    private String table;
    /**
     * Maps a requested column name to the SQL text that replaces it in a query projection; only
     * query applies it.
     */
    private final Map<String, String> projectionMap = new HashMap<String, String>();
    private final StringBuilder selection = new StringBuilder();
    private final List<String> selectionArgs = new ArrayList<String>();

    public SelectionBuilder table(String table) {
        this.table = table;
        return this;
    }

    /**
     * Adds a clause; an empty one is ignored.
     */
    public SelectionBuilder where(String clause, String... args) {
        if (TextUtils.isEmpty(clause)) {
            return this;
        }
        if (selection.length() > 0) {
            selection.append(" AND ");
        }
        // Each clause is wrapped in parentheses so an OR inside it cannot bind across the AND. For
        // example, where("a=? OR b=?", "1", "2").where("c=?", "3") gives "(a=? OR b=?) AND (c=?)"
        // with arguments 1, 2, 3 in placeholder order.
        selection.append("(").append(clause).append(")");
        if (args != null) {
            selectionArgs.addAll(Arrays.asList(args));
        }
        return this;
    }

    /**
     * Selects the column as the result of an expression.
     */
    public SelectionBuilder map(String column, String expression) {
        projectionMap.put(column, expression + " AS " + column);
        return this;
    }

    /**
     * Qualifies the column with a table, for columns that more than one joined table holds.
     */
    public SelectionBuilder mapToTable(String column, String table) {
        projectionMap.put(column, table + "." + column);
        return this;
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
        return query(db, columns, null, null, orderBy, null);
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String groupBy, String having, String orderBy, String limit) {
        if (columns != null) {
            // Copies the caller's array before rewriting names through the map, so the caller's
            // projection is left unchanged; unmapped names pass through as they are.
            columns = columns.clone();
            for (int i = 0; i < columns.length; i++) {
                String mapped = projectionMap.get(columns[i]);
                if (mapped != null) {
                    columns[i] = mapped;
                }
            }
        }
        return db.query(table, columns, getSelection(), getSelectionArgs(), groupBy, having, orderBy, limit);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(table, values, getSelection(), getSelectionArgs());
    }

    public int delete(SQLiteDatabase db) {
        return db.delete(table, getSelection(), getSelectionArgs());
    }

    /**
     * With no clauses this is empty, and SQLiteDatabase then adds no WHERE, so the operation
     * covers every row.
     */
    private String getSelection() {
        return selection.toString();
    }

    private String[] getSelectionArgs() {
        return selectionArgs.toArray(new String[selectionArgs.size()]);
    }
}
