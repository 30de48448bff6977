package com.quaritra.compliance.android.sql;

/**
 * Builds the start of raw SELECT statements; callers append WHERE or JOIN clauses.
 */
public final class SqlQueryHelper {

    private SqlQueryHelper() {
    }

    /**
     * {@code SELECT <table>.* FROM <table>}: only the columns of that table, also when joins are
     * appended.
     */
    public static String selectAll(String table) {
        return "SELECT " + table + ".* FROM " + table;
    }

    /**
     * {@code SELECT <column>, ... FROM <table>}.
     */
    public static String select(String table, String[] columns) {
        return "SELECT " + String.join(", ", columns) + " FROM " + table;
    }
}
