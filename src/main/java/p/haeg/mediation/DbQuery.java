/*
 * Collects the parts of a SQLite query or update: table, selection with ? placeholders, selection
 * arguments, projection, values, sort order and limit. Depending on the constructor, the selection
 * is built in one of three ways. It may come from column and value arrays as equality or
 * inequality tests joined by AND, or as a two-column range, or it may be taken as given. Whenever
 * a clause is built, debugLog records the table, the selection and the arguments. Values never go
 * into the SQL text; getWhereValues returns them separately for binding, in placeholder order.
 */
package p.haeg.mediation;

import android.content.ContentValues;

import androidx.annotation.NonNull;

public class DbQuery {
    public String tableName;
    public StringBuilder whereClause;
    public String[] whereColumns;
    /**
     * These are bound to the ? placeholders in order, so their count must match the placeholders
     * in whereClause.
     */
    public String[] whereValues;
    public String[] projection;
    public ContentValues values;
    /**
     * Kept as text, which is the form the SQLiteDatabase query methods take for LIMIT.
     */
    public String limit;
    public String sortColumn;
    /**
     * Only buildWhereClause uses this; the range clause ignores it.
     */
    public QueryOperator operator = QueryOperator.EQUAL;
    public SortOrder sortOrder;
    /**
     * Built only together with a clause, so it stays null for constructors that take a ready-made
     * clause.
     */
    public StringBuilder debugLog;

    /**
     * Constructor for creating a database query with a specified table name, where clauses, and content values.
     *
     * @param tableName    The name of the database table.
     * @param whereColumns The columns to be used in the "WHERE" clause.
     * @param whereValues  The values corresponding to the columns in the "WHERE" clause.
     * @param values       The content values to be inserted/updated.
     */
    public DbQuery(@NonNull String tableName, String[] whereColumns, String[] whereValues, @NonNull ContentValues values) {
        this.tableName = tableName;
        this.values = values;
        this.whereColumns = whereColumns;
        this.whereValues = whereValues;
        // whereClause stays null if either array is null or the lengths differ. getSelection
        // then returns null, a selection SQLiteDatabase treats as matching every row.
        buildWhereClause();
    }

    /**
     * Constructor for creating a database query with a specified table name, where clauses, operator, sort order, sort column, and limit.
     *
     * @param tableName    The name of the database table.
     * @param whereColumns The columns to be used in the "WHERE" clause.
     * @param whereValues  The values corresponding to the columns in the "WHERE" clause.
     * @param operator     The comparison operator for the "WHERE" clause.
     * @param sortOrder    The order in which results should be sorted.
     * @param sortColumn   The column by which results should be sorted.
     * @param limit        The maximum number of results to return.
     */
    public DbQuery(String tableName, String[] whereColumns, String[] whereValues, QueryOperator operator, SortOrder sortOrder,
                   String sortColumn, Integer limit) {
        this.tableName = tableName;
        this.whereColumns = whereColumns;
        this.whereValues = whereValues;
        this.operator = operator;
        this.sortOrder = sortOrder;
        this.sortColumn = sortColumn;
        // A null limit stays null, which means no LIMIT.
        this.limit = limit != null ? limit.toString() : null;
        buildWhereClause();
    }

    /**
     * Constructor for creating a database query with a specified table name, where clauses, and values for a range query.
     *
     * @param tableName    The name of the database table.
     * @param whereColumns The columns to be used in the "WHERE" clause for the range query.
     * @param whereValues  The values corresponding to the columns in the "WHERE" clause for the range query.
     */
    public DbQuery(String tableName, String[] whereColumns, String[] whereValues) {
        this.tableName = tableName;
        this.whereColumns = whereColumns;
        this.whereValues = whereValues;
        // Needs exactly two columns and two values. The first value is the lower bound and the
        // second the upper bound, both inclusive.
        buildRangeClause();
    }

    /**
     * Constructor for creating a database query with a specified table name, where clause, where values, content values, and sorting options.
     *
     * @param tableName  The name of the database table.
     * @param whereClause The "WHERE" clause for the query.
     * @param whereValues The values corresponding to the columns in the "WHERE" clause.
     * @param values      The content values to be inserted/updated.
     * @param sortOrder   The order in which results should be sorted.
     * @param sortColumn  The column by which results should be sorted.
     * @param limit       The maximum number of results to return.
     */
    public DbQuery(String tableName, StringBuilder whereClause, String[] whereValues, ContentValues values,
                   SortOrder sortOrder, String sortColumn, Integer limit) {
        this.tableName = tableName;
        this.whereValues = whereValues;
        this.whereClause = whereClause;
        this.values = values;
        this.sortOrder = sortOrder;
        this.sortColumn = sortColumn;
        // Builds no clause or debug log here; the caller's whereClause is used as it is.
        this.limit = limit.toString();
    }

    /**
     * Constructor for creating a database query with the specified where clause and values.
     *
     * @param whereClause The "WHERE" clause for the query.
     * @param whereValues The values corresponding to the columns in the "WHERE" clause.
     */
    public DbQuery(StringBuilder whereClause, String[] whereValues) {
        this.whereClause = whereClause;
        this.whereValues = whereValues;
    }

    /**
     * Builds the "WHERE" clause for the query based on the provided columns and values.
     * It checks for null references and builds the SQL statement for filtering data.
     */
    public final void buildWhereClause() {
        // Example: columns {a, b} with EQUAL give "a=? AND b=?", while a single column gives "a=?"
        // with no AND.
        if (whereColumns != null && whereValues != null && whereColumns.length == whereValues.length) {
            whereClause = new StringBuilder("");
            debugLog = new StringBuilder(tableName);
            for (int i = 0; i < whereColumns.length; i++) {
                whereClause.append(whereColumns[i] + operator.getSql());
                if (i + 1 < whereColumns.length) {
                    whereClause.append(" AND ");
                }
            }
            appendDescription();
        }
    }

    /**
     * Appends the description of the query to the debug log.
     */
    public final void appendDescription() {
        // Both builders set debugLog and whereClause just before calling this. Example: table t,
        // clause "a=? AND b=?" and values {1, 2} give "t - a=? AND b=? [ 1 2 ]".
        debugLog.append(" - " + whereClause.toString() + " [");
        for (String whereValue : whereValues) {
            debugLog.append(" " + whereValue);
        }
        debugLog.append(" ]");
    }

    /**
     * Builds the "WHERE" clause for a range query based on provided columns and values.
     * It checks for null references and builds the SQL statement for range filtering.
     */
    public final void buildRangeClause() {
        if (whereColumns != null && whereValues != null && whereColumns.length == 2 && whereValues.length == 2) {
            debugLog = new StringBuilder(tableName);
            whereClause = new StringBuilder("");
            // Columns {start, end} give "start>=? AND end<=?", so values {10, 20} select rows with
            // start at least 10 and end at most 20.
            whereClause.append(whereColumns[0]).append(">=?");
            whereClause.append(" AND ");
            whereClause.append(whereColumns[1]).append("<=?");
            appendDescription();
        }
    }

    /**
     * Gets the projection (list of columns to include) for the query.
     *
     * @return The projection for the query.
     */
    public String[] getColumns() {
        return projection;
    }

    public ContentValues getValues() {
        return values;
    }

    public String[] getSelectionArgs() {
        return whereValues;
    }

    public String getLimit() {
        return limit;
    }

    public String getOrderBy() {
        // Example: column ts with DESCENDING gives "ts DESC ", and ts with no sort order gives "ts
        // ASC ".
        return sortColumn + " " + (sortOrder != null ? sortOrder.getSql() : "ASC") + " ";
    }

    public String getSelection() {
        // Returns null when no clause was built or given, so callers pass a null selection.
        return whereClause != null ? whereClause.toString() : null;
    }

    public String getTable() {
        return tableName;
    }

    public void setValues(ContentValues values) {
        this.values = values;
    }

    /**
     * Enumeration representing comparison operators for SQL queries.
     */
    public enum QueryOperator {
        /**
         * The placeholder is part of the operator text, so buildWhereClause only puts the column
         * name in front of it.
         */
        EQUAL("=?"),
        NOT_EQUAL("!=?");

        public final String sql;

        QueryOperator(String sql) {
            this.sql = sql;
        }

        public String getSql() {
            return sql;
        }
    }

    /**
     * Enumeration representing sorting order options for SQL queries.
     */
    public enum SortOrder {
        ASCENDING("ASC"),
        DESCENDING("DESC");

        public final String sql;

        SortOrder(String sql) {
            this.sql = sql;
        }

        public String getSql() {
            return sql;
        }
    }
}
