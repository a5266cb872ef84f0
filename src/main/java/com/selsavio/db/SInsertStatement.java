package com.selsavio.db;

import com.selsavio.util.DBType;
import com.selsavio.util.SUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Container class for prepared insert statements, which can also
 * generate update statements when ON DUPLICATE KEY is needed.
 * <p/>
 * This object is actually two prepared statements, one insert and one
 * update.  First, the insert statement is attempted, if any constraint
 * violations occur, the update statement is executed.  This behavior is
 * configured through the boolean flag <code>setDuplicateUpdate</code>.
 * <p/>
 * Duplicate key handling typically is only used for modifications to the
 * main data tables where it is OK for data to be replaced if there was a
 * duplicate key (such as offers_data or orders).  History tables, such as
 * OFFERSHIST, must keep all entries, even duplicates, or they are
 * inaccurate and problems are likely to develop.
 */
public class SInsertStatement {
    private static final Logger trace = Logger.getLogger("trace");

    private boolean duplicateKey = false;
    private final String tableName;
    private PreparedStatement ps = null;
    private PreparedStatement psOnDuplicate = null;
    private boolean didUsePsOnDuplicate = false;

    /**
     * Order matters. The first column is the key in the UPDATE's WHERE clause, and the indexes are
     * 1-based positions in this list.
     */
    ArrayList<String> columns = new ArrayList<String>();

    /**
     * @param tableName the name of the table data should be inserted into.
     */
    public SInsertStatement(String tableName) {
        this.tableName = tableName;
    }

    public void addColumn(String col) {
        columns.add(col);
    }

    public void addColumns(String[] cols) {
        for(int i=0; i < cols.length; i++) {
            addColumn(cols[i]);
        }
    }

    /**
     * Generates an externally maintained PreparedStatement for the
     * columns currently set.  Normally you'll call
     * <code>setDuplicateUpdate(true/false)</code> and then
     * <code>finalizeColumnsAndConnect()</code> which will create one
     * that is internally maintained.
     * <p/>
     * Using this method allows an SInsertStatement to be used to generate
     * a SQL statement for use with a totally different object.  You
     * probably should use <code>finalizeColumnsAndConnect()</code>.
     *
     * @see #finalizeColumnsAndConnect(java.sql.Connection)
     */
    public PreparedStatement prepareStatement(Connection c) throws SQLException {
        // ON DUPLICATE KEY UPDATE is MySQL syntax.
        if(duplicateKey && !Database.isMysql())
            throw new IllegalStateException("prepareStatement with duplicateKey requires MySQL");

        String sql = generateStatementWithOnDuplicate();
        trace.debug("Created statement " + sql);
        return c.prepareStatement(sql);
    }

    /** Internal statements will be kept up-to-date but must be closed */
    private void prepareInternalStatements(Connection c) throws SQLException {
        // Closes statements from an earlier call so that re-preparing after column changes does
        // not leave them open.
        Database.safeClose(ps);
        Database.safeClose(psOnDuplicate);

        // MySQL gets one combined statement. Other databases get a plain INSERT, plus a separate
        // UPDATE fallback when duplicateKey is set.
        if(duplicateKey && Database.isMysql()) {
            ps = c.prepareStatement(generateStatementWithOnDuplicate(), Statement.RETURN_GENERATED_KEYS);
        }
        else {
            ps = c.prepareStatement(generateInsertStatement(), Statement.RETURN_GENERATED_KEYS);
            psOnDuplicate = duplicateKey ? c.prepareStatement(generateUpdateStatement()) : null;
        }
    }

    /**
     * Generates the standard INSERT statement for the columns added.
     */
    private String generateInsertStatement() {
        // For columns a,b,c on table t this gives "INSERT INTO t(a,b,c) VALUES(?,?,?)".
        String sql = "INSERT INTO " + tableName + "(";
        String quest = "VALUES(";

        boolean first = true;
        for(String col : columns) {
            sql += (first?"":",");
            quest += (first?"":",");
            first = false;
            sql += col;
            quest += "?";
        }
        quest += ")";
        sql += ") " + quest;
        return sql;
    }

    /**
     * Generates an UPDATE statement to update the columns where the
     * first column name specified is the condition in the where
     * clause.  For example,
     * <blockquote><pre>
     * UPDATE table SET col2=?, col3=? WHERE col1=?
     * UPDATE table SET col2=?, col3=?, col4=? WHERE col1=?
     * </pre></blockquote>
     */
    private String generateUpdateStatement() {
        String sql = "UPDATE " + tableName + " SET ";

        ArrayList<String> setters = new ArrayList<String>();
        // Starts at 1 because the first column goes in the WHERE clause, not the SET list.
        for(int i=1; i < columns.size(); i++) {
            setters.add(columns.get(i) + "=?");
        }

        // For a,b,c this gives "UPDATE t SET b=?, c=? WHERE a=?". The key is the last parameter.
        return sql + SUtility.join(setters, ", ") + " WHERE " +
            columns.get(0) + "=?";
    }

    /**
     * Generates the statement which is an INSERT statement with an
     * ON DUPLICATE statement appended when enabled.
     */
    private String generateStatementWithOnDuplicate() {
        String sql = generateInsertStatement();
        if(duplicateKey) {
            sql += " ON DUPLICATE KEY UPDATE ";
            // Skips the first column and puts commas before the third one onward. For a,b,c this
            // appends "b=?,c=?" as parameters 4 and 5.
            int step = 0;
            for(String col : columns) {
                if(step > 0) {
                    sql += step > 1 ? "," : "";
                    sql += col + "=?";
                }
                step++;
            }
        }
        return sql;
    }

    /**
     * Reprepares the statements.  This <b>MUST</b> be called after any
     * columns were added or you'll get nothing but grief.
     */
    public void finalizeColumnsAndConnect(Connection c) throws SQLException {
        prepareInternalStatements(c);
    }

    /**
     * Valid column types are String, Integer, DBType, byte[].  Setting any other type will
     * result in the <code>setObject()</code> method being used on the column.
     */
    public void setObject(String column, Object val, Class<?> type)
        throws IllegalStateException, IllegalArgumentException, SQLException {

        int i = getIndex(column);
        dynamicSet(ps, i, val, type);
        if(duplicateKey) {
            if(psOnDuplicate != null) {
                // Maps to the UPDATE's parameter order. For a,b,c, the key a (index 1) binds at 3,
                // and b (index 2) binds at 1.
                if(i == 1) {
                    dynamicSet(psOnDuplicate, columns.size(), val, type);
                } else {
                    dynamicSet(psOnDuplicate, i - 1, val, type);
                }
            } else if(i != 1) {
                // Combined MySQL statement: each non-key column is bound a second time in the ON
                // DUPLICATE part. With 3 columns, b (2) binds at 4 and c (3) at 5.
                dynamicSet(ps, i + columns.size() - 1, val, type);
            }
        }
    }

    /** Populates properly typed statement using ANSI values */
    private static void dynamicSet(PreparedStatement p, int i, Object val, Class<?> type) throws SQLException {
        // Nulls need an explicit SQL type. A null DBType is rejected because its type is not
        // known.
        if(val == null) {
            if(type == String.class) {
                p.setNull(i, Types.VARCHAR);
            } else if(type == Integer.class) {
                p.setNull(i, Types.INTEGER);
            } else if(type == DBType.class) {
                throw new IllegalArgumentException("dbtype is null");
            } else if(type == byte[].class) {
                p.setNull(i, Types.BLOB);
            } else {
                p.setNull(i, Types.OTHER);
            }
            return;
        }

        if(val instanceof String) {
            p.setString(i, (String)val);
        } else if(val instanceof Integer) {
            p.setInt(i, (Integer)val);
        } else if(val instanceof DBType) {
            ((DBType)val).fillIn(p, i);
        } else if(val instanceof byte[]) {
            p.setBytes(i, (byte[])val);
        } else {
            p.setObject(i, val);
        }
    }

    public void setBlob(String column, byte[] val)
        throws IllegalStateException, IllegalArgumentException, SQLException {
        setObject(column, val, byte[].class);
    }

    public void setString(String column, String val)
        throws IllegalStateException, IllegalArgumentException, SQLException {
        setObject(column, val, String.class);
    }

    public void setInt(String column, int val) throws SQLException {
        setObject(column, val, Integer.class);
    }

    public void setDBType(String column, DBType val) throws SQLException {
        setObject(column, val, DBType.class);
    }

    private int getIndex(String column) throws IllegalStateException, IllegalArgumentException {
        // finalizeColumnsAndConnect must run before any value is set.
        if(ps == null) {
            throw new IllegalStateException();
        }

        int i = columns.indexOf(column);
        if(i == -1) {
            throw new IllegalArgumentException("Unknown column '" + column + "'.");
        }

        // Converted to JDBC's 1-based parameter index.
        return i+1;
    }

    /**
     * Configures the object to use the second update statement for
     * duplicates.  Should only be called before a prepared statement
     * is set
     */
    public void setDuplicateUpdate(boolean b) {
        // duplicateKey decides which statements get prepared, so it cannot change once they exist.
        if(ps != null) {
            throw new IllegalStateException();
        }
        duplicateKey = b;
    }

    /**
     * Executes the statement specified.
     */
    public void insert() throws SQLException {
        if(ps == null) {
            throw new IllegalStateException();
        }

        try {
            ps.executeUpdate();
            // Cleared so getGeneratedKey reads keys from the INSERT.
            didUsePsOnDuplicate = false;
        } catch(SQLException e) {
            // On constraint violation, retry with duplicate when enabled
            if(e.getMessage().contains("constraint failed") && duplicateKey && psOnDuplicate != null) {
                try {
                    psOnDuplicate.executeUpdate();
                    didUsePsOnDuplicate = true;
                } catch(SQLException e2) {
                    trace.error("Failed SQL statement on dup: " + generateStatementWithOnDuplicate());
                    // The UPDATE failure carries the original INSERT failure as its cause.
                    e2.initCause(e);
                    throw e2;
                }
            } else {
                trace.error("Failed SQL statement: " +
                    generateStatementWithOnDuplicate());
                throw e;
            }
        }
    }

    /**
     * MySql-only method which returns the generated key.
     */
    public long getGeneratedKey() throws SQLException {
        if(didUsePsOnDuplicate) {
            // An UPDATE creates no new row, so there is no generated key to return.
            return -1;
        }

        ResultSet rs = ps.getGeneratedKeys();
        try {
            if(!rs.next()) {
                return -1;
            }
            return rs.getLong(1);
        } finally {
            Database.safeClose(rs);
        }
    }

    /**
     * Closes the statements
     */
    public void close() throws SQLException {
        Database.safeClose(ps, psOnDuplicate);
        // Nulled so that insert() and setters throw IllegalStateException until the statements are
        // prepared again.
        ps = null;
        psOnDuplicate = null;
    }
}
