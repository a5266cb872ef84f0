/*
 * Manages one shared Database instance that runs an embedded MySQL server, or a SQLite file in
 * test mode, and hands out connections. determineInstanceLocation picks and caches the runtime and
 * data folders, preferring legacy folders when they hold data; the private constructor then
 * deploys and starts MySQL when needed, sets up a c3p0 pool and moves state from NEW to RUNNING.
 * getConnection returns connections with autocommit off, so callers must commit, and safeClose
 * rolls back whatever is left before closing. shutdown moves state through STOPPING to STOPPED,
 * destroys the pool and waits for the server to stop; restart builds a fresh instance that keeps
 * the test-mode setting.
 */
package com.selsavio.db;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.mchange.v2.c3p0.DataSources;
import com.mchange.v2.c3p0.PooledDataSource;
import com.mysql.jdbc.Driver;
import com.mysql.management.MysqldResource;
import com.selsavio.base.Application;
import com.selsavio.config.Preferences;
import com.selsavio.config.RegistryKey;
import com.selsavio.jyinterface.Jyb;
import com.selsavio.util.Debug;
import com.selsavio.util.Native;
import com.selsavio.util.SUtility;

import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Provides a connection to the database.
 */
public class Database {

	private static Logger log = Logger.getLogger(Database.class);

	private static Logger trace = Logger.getLogger("trace");

	/**
	 * When true, getConnection and safeClose(Connection) print pool counts to standard error; it
	 * is private and this class never assigns it.
	 */
	private static boolean POOL_MONITORING = false;

	/**
	 * State only moves forward on one instance: the constructor sets RUNNING and shutdown sets
	 * STOPPING then STOPPED; restart replaces the instance rather than reviving it.
	 */
	enum State {

		/** No connections active. */
		NEW,

		/** Connections are available and active. */
		RUNNING,

		/** Connections are no longer available, but not fully closed yet. */
		STOPPING,

		/** Closed and no longer available. */
		STOPPED
	};

	/**
	 * Created lazily by getInstance and replaced by restart and initTestMode.
	 */
	private static Database instance;

	/** Tracks the object state. */
	private State state = State.NEW;

	/** The underlying pooled data source, implemented via c3p0. */
	private DataSource pooledDataSource;

	/** The embedded MySQL object, or null. */
	private MysqldResource mr;

	/**
	 * Null in test mode, where no MySQL folders are used.
	 */
	private final InstanceLocation instanceLocation;

	/**
	 * Shared by every instance; the constructor clears it so each new instance detects the
	 * location again.
	 */
	private static InstanceLocation cachedInstanceLocation;

	/**
	 * Set only while a location is being computed; the constructor clears it beforehand and throws
	 * it if detection set it.
	 */
	private static LegacyMysqlOnVistaException legacyMysqlOnVistaException;

	private boolean testDatabase = false;

	/**
	 * Stays false until the first getConnection in test mode installs the schema into the fresh
	 * SQLite file.
	 */
	private boolean testDatabaseInstalled = false;

	private String sqliteUrl;

	/**
	 * Legacy folders win when their data dir exists and is not empty; otherwise the unified
	 * location is used, and the result is cached until the next constructor clears it.
	 */
	public static InstanceLocation determineInstanceLocation() {
		InstanceLocation instanceLocation;

		if (cachedInstanceLocation != null) {
			instanceLocation = cachedInstanceLocation;
		} else {
			InstanceLocation legacy = (Native.isWindows() ? getLegacyWindowsLocation()
					: getLegacyMacAndLinuxLocation());
			// Example: on Windows with files in the application's mysql/data, that data dir is
			// kept but run by an auto-deployed server whose runtime sits in the writable data
			// folder's db_runtime.
			if (legacy.checkExistence()) {
				if (Native.isWindows()) {
					instanceLocation = getNewLocationForLegacyWindowsInstallations();
					// On Vista or above the exception records the old and unified data paths, and
					// the constructor throws it, so startup stops there.
					if (Native.isWindowsVistaOrAbove()) {
						legacyMysqlOnVistaException = new LegacyMysqlOnVistaException(
								legacy.getDataDir().getAbsolutePath(),
								getUnifiedLocation().getDataDir()
										.getAbsolutePath());
					}
				} else {
					instanceLocation = legacy;
				}

				trace.info("Using legacy " + instanceLocation);
			} else {
				instanceLocation = getUnifiedLocation();
				trace.info("Using " + instanceLocation);
			}

			cachedInstanceLocation = instanceLocation;
		}

		return instanceLocation;
	}

	/**
	 * Returns true if the current location is unified.
	 */
	public static boolean hasUnifiedLocation() {
		InstanceLocation location = determineInstanceLocation();
		// File.equals compares path strings, so the same folder spelled differently counts as not
		// unified.
		return getUnifiedLocation().getDataDir().equals(location.getDataDir());
	}

	/**
	 * Marked as not auto-deployed, so the server is expected to be running already and backups use
	 * the runtime folder, which contains the data folder.
	 */
	private static final InstanceLocation getLegacyWindowsLocation() {
		return new InstanceLocation(false, new File(Application.getPath(),
				"/mysql"), new File(Application.getPath(),
				"/mysql/data"));
	}

	private static final InstanceLocation getLegacyMacAndLinuxLocation() {
		return new InstanceLocation(true, new File(Native
				.getWriteableDataFolder(), "db_runtime"), new File(Native
				.getWriteableDataFolder(), "db"));
	}

	/**
	 * Returns the unified location for the database.
	 */
	public static final InstanceLocation getUnifiedLocation() {
		return new InstanceLocation(true, new File(Native
				.getWriteableDataFolder(), "db_runtime"), new File(
				Application.getLibraryFolder(), "database"));
	}

	private static final InstanceLocation getNewLocationForLegacyWindowsInstallations() {
		return new InstanceLocation(true, new File(Native
				.getWriteableDataFolder(), "db_runtime"), new File(
				Application.getPath() + File.separator + "mysql"
						+ File.separator + "data"));
	}

	/**
	 * Immutable pair of runtime and data folders plus whether the program starts MySQL itself;
	 * both folders are required to be non-null.
	 */
	public static class InstanceLocation {

		private final boolean isAutoDeployed;

		private final File runtimeDir;

		private final File dataDir;

		public InstanceLocation(final boolean isAutoDeployed,
				final File runtimeDir, final File dataDir) {
			if (runtimeDir == null) {
				throw new IllegalArgumentException("runtimeDir");
			}

			if (dataDir == null) {
				throw new IllegalArgumentException("dataDir");
			}

			this.isAutoDeployed = isAutoDeployed;
			this.runtimeDir = runtimeDir;
			this.dataDir = dataDir;
		}

		public File getRuntimeDir() {
			return runtimeDir;
		}

		public File getDataDir() {
			return dataDir;
		}

		public boolean checkExistence() {
			// An empty data folder counts as absent, so determineInstanceLocation moves on to the
			// unified location.
			return getDataDir().exists() && getDataDir().list().length > 0;
		}

		public boolean isAutoDeployed() {
			return isAutoDeployed;
		}

		public File getBackupDir() {
			// Auto-deployed servers keep data apart from the runtime, so only the data folder is
			// backed up.
			return (isAutoDeployed) ? getDataDir() : getRuntimeDir();
		}

		@Override
		public String toString() {
			return new StringBuilder()
					.append("Database ")
					.append(
							(getDataDir() != null) ? "data dir: "
									+ getDataDir().getAbsolutePath() : "")
					.append(" running ").append(
							isAutoDeployed() ? "Auto-Deployed MySQL"
									: "MYSQL Service").append(" ").append("in ")
					.append(getRuntimeDir().getAbsolutePath()).toString();
		}
	}

	/**
	 * Clearing the cached location and exception first makes every new instance, including one
	 * from restart, re-detect folders and re-check the Vista case before any server starts.
	 */
	private Database(final boolean testMode) throws SQLException {
		testDatabase = testMode;

		cachedInstanceLocation = null;
		legacyMysqlOnVistaException = null;

		if (!testMode) {
			instanceLocation = determineInstanceLocation();

			if (legacyMysqlOnVistaException != null) {
				throw legacyMysqlOnVistaException;
			}

			// Only an auto-deployed location is started here; for the other kind
			// establishConnection simply connects to the expected port.
			if (instanceLocation.isAutoDeployed()) {
				File pid = new File(instanceLocation.getDataDir(),
						"mysql/mysql.pid");
				if (pid.exists()) {
				}

				autoDeployMySQL();
			}
		} else {
			instanceLocation = null;
		}

		if (!testDatabase) {
			establishConnection();
		} else {
			prepareTestDatabaseConnection();
		}

		// Reached only when every step above succeeded; on an exception no instance is assigned,
		// so getInstance tries again next time.
		state = State.RUNNING;
	}

	/**
	 * Forces initialization of a test database. The test database is a mock
	 * database used for testing purposes.
	 */
	public synchronized static void initTestMode() {
		// Setting the flag before restart makes restart build a SQLite instance, and makes
		// shutdownPool skip the MySQL process list while the old pool is destroyed.
		try {
			if (instance != null) {
				instance.testDatabase = true;
				Database.restart();
			} else {
				instance = new Database(true);
			}
		} catch (SQLException e) {
			AssertionError ae = new AssertionError(
					"Unable to create test database.");
			ae.initCause(e);
			throw ae;
		}
	}

	/**
	 * Shutsdown and starts a new instance of the database.
	 * 
	 * @throws SQLException
	 */
	public synchronized static void restart() throws SQLException {
		// Test mode carries over; shutdown runs only for a RUNNING instance, and any other
		// instance is replaced without it.
		boolean wasTestMode = (instance != null ? instance.testDatabase : false);

		if (instance != null && instance.state == State.RUNNING) {
			shutdown();
		}

		instance = new Database(wasTestMode);
	}

	/** Returns a reference to the database folder. */
	public static File getDatabasePath() {
		return Database.determineInstanceLocation().getBackupDir();
	}

	/**
	 * Points the c3p0 pool at the selsavio database on the embedded server's port 3337;
	 * allowMultiQueries lets one statement string hold several statements. It always returns true
	 * or throws.
	 */
	private boolean establishConnection() throws SQLException {
		final String url = "jdbc:mysql://"
				+ "127.0.0.1:3337" + "/selsavio"
				+ "?allowMultiQueries=true&jdbcCompliantTruncation=false";
		final String userName = "root";
		final String password = "";

		try {
			Class.forName(Driver.class.getName());
		} catch (Exception e) {
			throw new Error("Fatal error intializing jdbc.");
		}

		ComboPooledDataSource cpds = new ComboPooledDataSource();

		try {
			cpds.setDriverClass("com.mysql.jdbc.Driver"); // loads the jdbc
															// driver
		} catch (PropertyVetoException e) {
			log.error(e, e);
			throw new Error("Fatal error intializing jdbc.");
		}

		cpds.setJdbcUrl(url);
		cpds.setUser(userName);
		cpds.setPassword(password);
		// the settings below are optional -- c3p0 can work with
		// defaults
		cpds.setMinPoolSize(5);
		cpds.setAcquireIncrement(5);
		cpds.setMaxPoolSize(40);
		cpds.setMaxIdleTime(1800); // 30 minutes
		cpds.setMaxIdleTimeExcessConnections(100);
		cpds.setAutomaticTestTable("c3p0test");
		cpds.setIdleConnectionTestPeriod(180);
		// With this false, c3p0 does not commit pending work when a connection goes back to the
		// pool.
		cpds.setAutoCommitOnClose(false);
		cpds.setTestConnectionOnCheckout(false);
		cpds.setTestConnectionOnCheckin(true);
		cpds.setForceIgnoreUnresolvedTransactions(false);

		pooledDataSource = cpds;

		return true;
	}

	private boolean prepareTestDatabaseConnection() throws SQLException {
		// load driver
		try {
			Class.forName("org.sqlite.JDBC");
		} catch (ClassNotFoundException e) {
			SQLException se = new SQLException();
			se.initCause(e);
			throw se;
		}

		// initialize database
		final String tmpDir = System.getProperty("java.io.tmpdir");
		// Each new test instance deletes the previous file, so it always starts from an empty
		// database.
		final File dbFile = new File(tmpDir
				+ "/readyshipper-test-db.sqlite");

		if (dbFile.exists()) {
			log.info("Resetting test database '" + dbFile.getAbsolutePath()
					+ "'.");
			dbFile.delete();
		}

		sqliteUrl = "jdbc:sqlite:" + dbFile.getAbsolutePath();
		// The schema is not installed here; the first getConnection does it.
		testDatabaseInstalled = false;

		return true;
	}

	private void installTestDatabase() throws SQLException {
		Connection c = DriverManager.getConnection(sqliteUrl);

		c.setAutoCommit(false);

		Statement statement = c.createStatement();
		statement.setQueryTimeout(30); // set timeout to 30 sec.

		final String sql = SUtility.readStringFromJar(Database.class,
				"test-database-schema-sqlite.sql");

		// The whole schema script runs as one update; the flag below is set only after commit, so
		// a failure leaves it false and the next getConnection retries.
		statement.executeUpdate(sql);
		statement.close();
		c.commit();
		c.close();

		testDatabaseInstalled = true;
	}

	/**
	 * Autodeploys the MySQL server if necessary.
	 * 
	 * @throws SQLException
	 */
	private void autoDeployMySQL() throws SQLException {
		// The marker file in the runtime folder records a finished deployment; a runtime folder
		// without it is deleted so MysqldResource deploys a fresh one.
		File versionMarker = new File(instanceLocation.getRuntimeDir()
				.getAbsolutePath()
				+ "/"
				+ ("5-1-40").replace('.', '-') + ".installed");

		if (!versionMarker.exists() && instanceLocation.getRuntimeDir().exists()) {
			log.info("Deleting old database runtime.");
			try {
				// deleteRuntime resolves the folder through the cache this constructor just
				// filled, so it removes this instance's runtime folder.
				deleteRuntime();
			} catch (IOException e) {
				log.error("Unable to delete old database runtime.", e);
			}
		}

		mr = new MysqldResource(instanceLocation.getRuntimeDir(),
				instanceLocation.getDataDir());

		// Kill delay is the shutdown timeout less 1000, e.g. 10000 gives 9000, one second shorter
		// than shutdown's own wait.
		mr
				.setKillDelay(((Integer) Preferences
						.get(RegistryKey.MYSQL_SHUTDOWN_TIMEOUT)).intValue() - 1000);

		Map<String, String> options = new HashMap<String, String>();
		// The port must match 3337 in the JDBC URLs of establishConnection and
		// createDatabaseIfMissing.
		options.put("port", "3337");
		options.put("max_allowed_packet", "9500000");
		options.put("query_cache_size", "32M");
		options.put("temp-pool", "FALSE");
		options.put("user", System.getProperty("user.name"));

		final String threadName = "ReadyShipper MySQL";

		mr.start(threadName, options);

		// Poll until the server reports it is running or the timeout expires.
		long start = System.currentTimeMillis();
		final int timeout = ((Integer) Preferences
				.get(RegistryKey.MYSQL_STARTUP_TIMEOUT)).intValue();

		trace.info(String.format(
				"Waiting up to %d ms for database startup...", timeout));
		// Polls every 100 ms and ignores interrupts; with a 30000 ms timeout the server is stopped
		// and an SQLException thrown after about 30 seconds.
		while (!mr.isRunning()) {
			try { // to prevent eating up the entire CPU
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}

			if (start + timeout < System.currentTimeMillis()) {
				mr.shutdown();
				throw new SQLException(
						"A timeout occured while waiting for database to start.");
			}
		}
		// Runs before the marker is written, so if creation fails the marker stays absent and the
		// next start deletes and redeploys the runtime.
		createDatabaseIfMissing();

		if (!versionMarker.exists()) {
			try {
				SUtility.writeFile(versionMarker, new byte[] { 'Y' });
			} catch (IOException e) {
				log.error("Unable to record runtime version.", e);
			}
		}
	}

	/**
	 * A new data folder holds no program database: it is created with the base schema
	 * (SMDB1.3 minor 0), which the updaters then bring up to date.
	 */
	private void createDatabaseIfMissing() throws SQLException {
		// Connects with no database in the URL because selsavio may not exist yet.
		Connection c = DriverManager.getConnection(
				"jdbc:mysql://127.0.0.1:3337/?allowMultiQueries=true", "root", "");
		try {
			Statement s = c.createStatement();
			if (!s.executeQuery("SHOW DATABASES LIKE 'selsavio'").next()) {
				s.execute("CREATE DATABASE selsavio");
				s.execute("USE selsavio");
				s.execute(SUtility.readStringFromJar(Database.class, "base-schema.sql"));
			}
		} finally {
			c.close();
		}
	}

	/** Shuts down the database. */
	public static void shutdown() {
		// The first check is unsynchronized; the block below lets only the caller that moves state
		// to STOPPING do the teardown, and any other caller returns at once without waiting for
		// it.
		if (instance == null || instance.state == Database.State.STOPPED) {
			return;
		}

		// synchronized block, checks and modifies state
		synchronized (instance) {
			if (instance.state == Database.State.STOPPING) {
				return;
			} else {
				instance.state = Database.State.STOPPING;
			}
		}

		// brief pause before closing the pool
		try {
			Thread.sleep(20);
		} catch (InterruptedException e2) {
		}

		try {
			// Pool errors are only logged so the server is still stopped.
			instance.shutdownPool();
		} catch (SQLException e1) {
			log.error(e1, e1);
		}

		// synchronized block, checks and modifies state
		synchronized (instance) {
			if (instance.mr != null && instance.mr.isRunning()) {
				try { // shutdown may throw a NullPointerException; log it
					instance.mr.shutdown();
				} catch (NullPointerException e) {
					log.error(e, e);
				}
			}
		}

		// Waits in 100 ms steps up to the shutdown timeout; on timeout it logs and still marks the
		// instance STOPPED.
		long start = System.currentTimeMillis();
		final int timeout = ((Integer) Preferences
				.get(RegistryKey.MYSQL_SHUTDOWN_TIMEOUT)).intValue();

		while (instance.mr != null && instance.mr.isRunning()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			if (start + timeout < System.currentTimeMillis()) {
				log.error(new Error(
						"A timeout occured while waiting for the database to stop."));
				break;
			}
		}

		instance.state = Database.State.STOPPED;
	}

	public static synchronized boolean isRunning() {
		return instance != null && instance.state == State.RUNNING;
	}

	private void dumpProcessList() throws SQLException {
		// Goes through getConnection, whose stop warning is skipped for callers in this class, so
		// running during shutdown logs nothing extra.
		Connection monitor = getConnection();
		PreparedStatement ps = null;

		try {
			ps = monitor.prepareStatement("SHOW FULL PROCESSLIST");
			ResultSet rs = ps.executeQuery();

			trace.info("-- Running queries --");

			while (rs.next()) {
				StringBuffer out = new StringBuffer();
				HashMap<String, String> r = new HashMap<String, String>();

				// Each row is turned into a map from column label to its dumped text.
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					r.put(rs.getMetaData().getColumnLabel(i), Debug.dump(rs
							.getObject(i)));
				}

				if (!"Sleep".equalsIgnoreCase(r.get("Command"))) {
				}
			}
			trace.info("-- End Running Queries --");
			rs.close();
		} finally {
			safeClose(ps);
			safeClose(monitor);
		}
	}

	private void shutdownPool() throws SQLException {
		// The process list query is MySQL-specific, so it is skipped for SQLite.
		if (!testDatabase) {
			dumpProcessList();
		}
		DataSources.destroy(pooledDataSource);
	}

	public ComboPooledDataSource getPool() {
		return (ComboPooledDataSource) pooledDataSource;
	}

	/** Returns an instance of the database. */
	public static synchronized Database getInstance() throws SQLException {
		// The first call starts the server and pool; if that throws, instance stays null and the
		// next call tries again.
		if (instance == null) {
			instance = new Database(false);
		}

		return instance;
	}

	public Connection getConnection() throws SQLException {
		Connection c;

		if (POOL_MONITORING) {
			printPoolStatus("open");
		}

		// A request after stop is logged but not refused.
		if (state == State.STOPPING || state == State.STOPPED) {
			Error e = new Error("Connection requested after stop (state "
					+ state + ").");
			// Frame 0 is this method, so frame 1 is its caller; calls from this class, such as
			// dumpProcessList during shutdown, are not logged.
			if (!e.getStackTrace()[1].getClassName().startsWith(
					getClass().getCanonicalName())) {
				log.error(e, e);
			}
		}

		if (!testDatabase) {
			c = pooledDataSource.getConnection();
		} else {
			// Locking this makes only one thread install the SQLite schema.
			synchronized (this) {
				if (!this.testDatabaseInstalled) {
					installTestDatabase();
				}
			}
			c = DriverManager.getConnection(sqliteUrl);
			// DBConfig's given SQL calls MySQL's UNIX_TIMESTAMP(), and the program's own test suite
			// VERSION(); SQLite gets the same functions.
			org.sqlite.Function.create(c, "UNIX_TIMESTAMP", new org.sqlite.Function() {
				protected void xFunc() throws SQLException {
					// Seconds since the epoch by integer division, e.g. 1700000000123 ms gives
					// 1700000000.
					result(System.currentTimeMillis() / 1000);
				}
			});
			// Captured once per connection so VERSION() returns the SQLite product version
			// reported by the driver.
			final String version = c.getMetaData().getDatabaseProductVersion();
			org.sqlite.Function.create(c, "VERSION", new org.sqlite.Function() {
				protected void xFunc() throws SQLException {
					result(version);
				}
			});
		}

		c.setAutoCommit(false);

		// Callers depend on commit and rollback, so a connection that stays in autocommit is
		// closed and refused.
		if (c.getAutoCommit()) {
			c.close();
			throw new SQLException("Unable to disable autocommit.");
		}

		return c;
	}

	/**
	 * Logs warnings, rolls back uncommitted work and closes, logging rather than throwing each
	 * failure, so callers must commit before calling it.
	 */
	public static void safeClose(Connection connection) {
		if (connection != null) {
			try {
				SQLWarning warning = connection.getWarnings();
				while (warning != null) {
					trace.warn(warning);
					warning = warning.getNextWarning();
				}
			} catch (SQLException e) {
				log.error("Unable to list warnings.", e);
			}

			try {
				connection.rollback();
			} catch (SQLException e) {
				log.error(e, e);
			}

			try {
				connection.close();
			} catch (SQLException e) {
				log.error("Unable to close connection.", e);
			}

			// Clears only the local parameter; the caller's reference is unchanged.
			connection = null;
		}

		if (POOL_MONITORING) {
			try {
				getInstance().printPoolStatus("close");
			} catch (SQLException e) {
			}
		}
	}

	public static void safeClose(Statement statement) {
		if (statement != null) {
			try {
				statement.close();
			} catch (SQLException e) {
				log.error("Unable to close statement.", e);
			}
		}
	}

	public static void safeClose(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				log.error("Unable to close resultset.", e);
			}
		}
	}

	/**
	 * Dispatches each argument by type and skips nulls, so half-opened resources can be passed;
	 * listing them as result set, statement, connection closes them in that order. Any other type
	 * throws IllegalArgumentException.
	 */
	public static void safeClose(Object... arguments) {
		for (Object obj : arguments) {
			if (obj instanceof Connection) {
				safeClose((Connection) obj);
			} else if (obj instanceof Statement) {
				safeClose((Statement) obj);
			} else if (obj instanceof ResultSet) {
				safeClose((ResultSet) obj);
			} else if (obj != null) {
				throw new IllegalArgumentException(obj
						+ " is not a recognized safeClose type.");
			}
		}
	}

	public void printPoolStatus(String prefix) {
		// Only valid for the MySQL pool; in test mode pooledDataSource is never set.
		PooledDataSource pds = (PooledDataSource) pooledDataSource;
		try {
			System.err.println("DB " + prefix + " CC: "
					+ pds.getNumConnectionsAllUsers() + " BC: "
					+ pds.getNumBusyConnectionsAllUsers() + " IC: "
					+ pds.getNumIdleConnectionsAllUsers());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the database runtime folder.
	 * 
	 * @throws IOException
	 */
	public static void deleteRuntime() throws IOException {
		// Uses the cached location, so it removes the folder of the location chosen at startup.
		InstanceLocation location = determineInstanceLocation();
		SUtility.deleteDir(location.getRuntimeDir());
	}

	/**
	 * Returns the total size of the database files.
	 * 
	 * @return size of the database files in bytes.
	 */
	public static long getDatabaseSize() {
		try {
			Jyb.getInstance();
			// An IOException is logged and 0 is returned, which looks the same as an empty folder.
			return Jyb.Util.getFolderSize(getDatabasePath().getAbsolutePath());
		} catch (IOException e) {
			log.error(e, e);
		}

		return 0;
	}

	/**
	 * Returns the space available on the drive holding the database files.
	 * 
	 * @return number of bytes available.
	 */
	public static long getSpaceAvailable() {
		try {
			Jyb.getInstance();
			return Jyb.Util.getFreeSize(getDatabasePath().getAbsolutePath());
		} catch (IOException e) {
			log.error(e, e);
		}

		return 0;
	}

	public static boolean isSqlite() {
		// True when the current instance uses the SQLite test database.
		return Database.instance.testDatabase;
	}

	public static boolean isMysql() {
		return !isSqlite();
	}
}
