package com.selsavio.orders;

import com.selsavio.db.Database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Class to hold a pseudo-SQL-query. <br>
 *
 */
public class SearchSet implements Cloneable {
    /**
     * Shared logger for the class.
     */
    private static Logger log = Logger.getLogger(SearchSet.class);

    public static enum SortDirection {
        ASCENDING, DESCENDING;
    }


    protected String tables;
    protected String where;
    protected String orderby;
    protected String groupby;

    SortDirection orderByDirection = SortDirection.ASCENDING;

    /**
     * Parameter values keyed by zero-based position among the ? placeholders in where; fillIn adds
     * a start index to each key.
     */
    private HashMap<Integer, Object> params;

    private final ArrayList<String> structureColumns = new ArrayList<String>();
    private ArrayList<String> structureAuxiliaryColumns = new ArrayList<String>();

    /**
     * lowrep is the next free parameter key. limit -1 means no LIMIT, and getQuery only emits
     * LIMIT when limit is above 0, so 0 also means none.
     */
    protected int lowrep = 0, limit = -1;

    /**
     * Both ends are inclusive, so range(3, 5) gives "3", "4", "5". The capacity is only a hint,
     * but max < min - 1 makes it negative and the constructor throws.
     */
    public static ArrayList<String> range(int min, int max) {
        ArrayList<String> r = new ArrayList<String>(max - min);
        for (int i = min; i <= max; ++i) {
            r.add("" + i);
        }
        return r;
    }

    /**
     * nBase must not be null, since clauses are appended to it. A base of exactly "1" makes
     * getQuery leave out WHERE.
     */
    public SearchSet(String nTables, String nBase) {
        tables = nTables;
        where = nBase;
        params = new HashMap<Integer, Object>();

        orderby = groupby = "";
    }

    public String getFrom() {
        return tables;
    }

    /**
     * Append the given clause with an "AND" to this SearchSet.
     * 
     * @param clause The horizontal SQL clause to be searched
     * @param list    The params
     */
    public void addHorizontalAndSet(String clause, java.util.List<?> list) {
        where += " AND ";
        // The connector is written before the new group, so where must already hold a condition.
        addHorizontalSet(clause, list);
    }

    /**
     * Append the given clause with an "OR" to this SearchSet.
     * 
     * @param clause  The horizontal SQL clause to be searched
     * @param nParams The params
     */
    public void addHorizontalOrSet(String clause, ArrayList<Object> nParams) {
        where += " OR ";
        addHorizontalSet(clause, nParams);
    }


    /**
     * Add the given clause to this SearchSet.
     * 
     * @param clause The clause should not begin with anything like "WHERE" or "AND" unless the corresponding logic
     *               punctuation is already present in the SearchSet. clause is a string with ? in it for each variable
     *               param is a list of objects listed in the same order that their corresponding ?'s appear in clause
     */
    public void addHorizontalSet(String clause, java.util.List<?> list) {
        where += "(" + clause + ")";

        // A null list adds the clause with no parameters, so it must contain no ?.
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); ++i) {
            // Keys run on from lowrep across all clauses, so placeholders are numbered in the
            // order added. A clause with two values takes keys 0 and 1, and the next clause's
            // value takes key 2.
            params.put(new Integer(lowrep++), list.get(i));
        }
    }

    /**
     * Add an auxiliary column to be shown with this SearchSet in the structure.
     * 
     * @param column - The name of the column to be added
     */
    public void addStructureAuxiliaryColumn(String column) {
        structureAuxiliaryColumns.add(column);
    }

    /**
     * Only the auxiliary list is reset; structureColumns stays as it is.
     */
    public void clearStructureAuxiliaryColumns() {
        structureAuxiliaryColumns = new ArrayList<String>();
    }

    /**
     * Add a column to be shown with this SearchSet in the structure.
     * 
     * @param column - The name of the column to be added
     */
    public void addStructureColumn(String column) {
        structureColumns.add(column);
    }

    /**
     * Add a condition to order the ResultSet from a call to the ExecuteQuery command. <br>
     * <br>
     * Every time a condition is added, the statement "ORDER BY" will appear one word prior to the condition. If more
     * than one ORDER BY condition is added, multiple conditions will be added to the result, separated by commas.
     * 
     * @param clause - The clause specifying ORDER BY information. Specify it as if a statement followed an instance of
     *                "SELECT" statement.
     */
    public void addOrderBy(String clause) {
        if (orderby.length() > 0) {
            orderby += ", ";
        }

        orderby += clause;
        // The direction is fixed when each clause is added. addOrderBy("a"), then DESCENDING, then
        // addOrderBy("b") gives "a, b DESC".
        orderby += (orderByDirection == SortDirection.DESCENDING) ? " DESC" : "";
    }

    /**
     * Sets the direction, ascending (default) or descending, for order by clauses added after this call.
     * 
     * @param direction <code>SortDirection.DESCENDING</code> or <code>SortDirection.ASCENDING</code>
     */
    public void setOrderByDirection(SortDirection direction) {
        orderByDirection = direction;
    }

    /**
     * Clears this SearchSet of ORDER BY conditions and resets the direction to ascending.
     */
    public void clearOrderBy() {
        orderby = "";
        orderByDirection = SortDirection.ASCENDING; // reset
    }

    /**
     * Add a condition to group the ResultSet from a call to the ExecuteQuery command. <br>
     * <br>
     * Every time a condition is added, the statement "GROUP BY" will appear one word prior to the condition. If more
     * than one GROUP BY condition is added, multiple conditions will be added to the result, separated by commas.
     * 
     * @param clause - The clause specifying GROUP BY information. Specify it as if a statement followed an instance of
     *               "SELECT" statement.
     */
    public void addGroupBy(String clause) {
        if (groupby.length() > 0) {
            groupby += ", ";
        }
        groupby += clause;
    }

    /**
     * Clears this SearchSet of GROUP BY conditions.
     */
    public void clearGroupBy() {
        groupby = "";
    }

    /**
     * Limit the ResultSet to nLimit records.
     * 
     * @param nLimit The number of records to return
     */
    public void setLimit(int nLimit) {
        limit = nLimit;
    }

    public String getWhere() {
        return where;
    }

    /**
     * Binds each value at startIndex + key, so HashMap order does not matter. Values must not be
     * null, and only Integer, Long and String values are bound.
     */
    public void fillIn(PreparedStatement statement, int startIndex) throws SQLException {
        Set<Integer> keys = params.keySet();

        for (Iterator<Integer> j = keys.iterator(); j.hasNext();) {
            Integer key = j.next();

            Object val = params.get(key);

            @SuppressWarnings("unchecked")
            Class<? extends Object> type = (Class<? extends Object>) val.getClass();

            if (type == Integer.class) {
                statement.setInt(startIndex + key.intValue(), ((Integer) val).intValue());
            } else if (type == java.lang.Long.class) {
                statement.setLong(startIndex + key.intValue(), ((Long) val).longValue());
            } else if (type == String.class) {
                statement.setString(startIndex + key.intValue(), (String) val);
            }
        }
    }

    /**
     * Each call advances and returns the same ResultSet. After the last row it closes the
     * statement and returns null, and keeps returning null afterwards.
     */
    private class SearchIteratorHorizontal implements SearchIterator {
        private ResultSet cur = null;
        private PreparedStatement ps = null;

        public SearchIteratorHorizontal(PreparedStatement nPs) throws SQLException {
            ps = nPs;
            try {
                cur = ps.executeQuery();
            } catch (SQLException e) {
                // Closes the statement before rethrowing, because no iterator reaches the caller
                // to close it.
                Database.safeClose(cur, ps);
                ps = null;
                cur = null;
                throw e;
            }
        }

        @Override
		public ResultSet next() throws SQLException {
            if (cur == null || !cur.next()) {
                Database.safeClose(cur, ps);
                ps = null;
                cur = null;
                return null;
            }
            return cur;
        }
    }

    /**
     * The statement is closed only when next() returns null or the query fails, so callers should
     * read until null.
     */
    public SearchIterator executeQuery(Connection c, String select) throws SQLException {
        PreparedStatement ps = prepareStatement(c, select);
        return new SearchIteratorHorizontal(ps);
    }

    public PreparedStatement prepareStatement(Connection c, String action) throws SQLException {
        PreparedStatement ps = c.prepareStatement(getQuery(action));
        // JDBC parameters start at 1, so key 0 binds to index 1.
        fillIn(ps, 1);
        return ps;
    }

    public String getQuery(String action) {
        String whereClause = getWhere();
        // "1" is the match-all condition and drops WHERE. With tables "orders", where "1" and
        // limit 10, getQuery("SELECT *") gives "SELECT * FROM orders LIMIT 10".
        if (whereClause.equals("1")) {
            whereClause = "";
        } else {
            whereClause = " WHERE " + getWhere();
        }

        return action + " FROM " + getFrom() + whereClause + (groupby.length() > 0 ? " GROUP BY " + groupby : "")
                + (orderby.length() > 0 ? " ORDER BY " + orderby : "") + (limit > 0 ? " LIMIT " + limit : "");
    }

    @Override
    public boolean equals(Object b) {
        if (b instanceof SearchSet) {
            return equals((SearchSet) b);
        }
        return false;
    }

    /**
     * limit, sort direction, lowrep and the structure columns take no part in equality.
     */
    public boolean equals(SearchSet b) {
        return tables.equals(b.tables) && where.equals(b.where) && params.equals(b.params)
                && orderby.equals(b.orderby) && groupby.equals((b.groupby));
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        SearchSet nue = (SearchSet) super.clone();
        // params is copied so later clauses on the copy do not change the original's bindings. The
        // column lists stay shared.
        nue.params = (HashMap<Integer, Object>) params.clone();
        return nue;
    }

    public SearchSet copy() {
        try {
            return (SearchSet) clone();
        } catch (CloneNotSupportedException e) {
            // Not expected, since the class implements Cloneable.
            throw new RuntimeException("Unable to create a copy of searchset");
        }
    }

    /**
     * Append the given clause with an "AND" to this SearchSet.
     * 
     * @param clause The horizontal SQL clause to be searched with ? params
     */
    public void addHorizontalAndSet(String clause, Object[] strings) {
        addHorizontalAndSet(clause, java.util.Arrays.asList(strings));
    }

    /**
     * Append the given clause with an "AND" to this SearchSet.
     * 
     * @param clause The horizontal SQL clause to be searched
     */
    public void addHorizontalAndSet(String clause) {
        // The empty array adds the clause with no parameters.
        addHorizontalAndSet(clause, new String[] {});
    }
}
