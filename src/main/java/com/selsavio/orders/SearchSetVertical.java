/*
 * Runs one query once for each value in a vertical list, binds that value to parameter 1, and
 * returns the rows of all runs through one iterator in list order. The inherited clauses supply
 * the rest of the query and its params. Because lowrep starts at 1, those params are bound from
 * index 2.
 */
package com.selsavio.orders;

import com.selsavio.db.Database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class SearchSetVertical extends SearchSet {
    private static final boolean DEBUG = false;

    /**
     * List<String or int> containing the things this results should be vertically split on.
     */
    private final List vertical;


    public SearchSetVertical(String nTables, String nBase, java.util.List nVert) {
        super(nTables, nBase);

        vertical = nVert;

        // parameter 1 is reserved for the vertical value
        ++lowrep;
    }

    private class SearchIteratorVertical implements SearchIterator {
        private ResultSet cur;
        private final PreparedStatement ps;

        private int pos;

        public SearchIteratorVertical(PreparedStatement nps) {
            ps = nps;
            cur = null;

            pos = 0;
        }

        @Override
		public ResultSet next() throws SQLException {
            // Loops past runs that have no rows left: it closes the spent set, binds the next
            // vertical value and runs again. For example, with [3, 7] the rows for 3 come first,
            // then the rows for 7; after that pos is 2, so the statement is closed and null is
            // returned.
            while (cur == null || !cur.next()) {
                Database.safeClose(cur);

                if (pos >= vertical.size()) {
                    Database.safeClose(ps);
                    return null;
                }

                Object val = vertical.get(pos);
                Class<?> type = val.getClass();

                if (type == Integer.class) {
                    ps.setInt(1, ((Integer) val).intValue());
                } else if (type == String.class) {
                    ps.setString(1, (String) val);
                }

                cur = ps.executeQuery();
                ++pos;
            }

            return cur;
        }
    }

    @Override
    public SearchIterator executeQuery(Connection c, String select) throws SQLException {
        // Builds its own query text, which always writes WHERE and leaves out groupby, unlike the
        // inherited getQuery.
        PreparedStatement ps = c.prepareStatement(select + " FROM " + getFrom() + " WHERE " + getWhere()
                + (orderby.length() > 0 ? " ORDER BY " + orderby : "") + (limit > 0 ? " LIMIT " + limit : ""));

        fillIn(ps, 1);

        return new SearchIteratorVertical(ps);
    }
}
