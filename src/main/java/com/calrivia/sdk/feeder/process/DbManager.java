/*
 * Keeps a per-account record of item ids and names in a file-based HSQLDB database, so each run
 * can find the items it fed before but did not see this time. The constructor opens one connection
 * with auto-commit off and runs the bundled install script when the VERSION table is missing.
 * update, delete and deleteExcludedItems then stage changes that stay pending until the caller
 * invokes commit or rollback. getExcludedItems returns a lazy iterator over the rows a run did not
 * touch. Every public method synchronizes on the instance, which guards the single shared
 * connection.
 */
package com.calrivia.sdk.feeder.process;

import com.calrivia.sdk.feeder.utils.CloseableIterator;
import com.calrivia.sdk.feeder.utils.IOUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.NoSuchElementException;

import org.apache.log4j.Logger;

/**
 * Manages the local hsqldb used to store product identifiers and names.  This database provides a mechanism for incremental
 * updates to the product catalog.
 */
public class DbManager implements Closeable {

	private static final Logger LOGGER = Logger.getLogger(DbManager.class);
	
	/**
	 * Upserts keyed on account and item id. A match refreshes the name, last_insert and last_run
	 * and clears is_deleted, which revives an item that was deleted earlier. A new pair is
	 * inserted with init_insert and last_insert both set to the run date.
	 */
	private static final String UPSERT_ITEM = "MERGE INTO items USING (VALUES(?, ?, ?, ?, ?)) "
		+ "\tAS "
		+ "\t\tvals(accid,itemid,itemName,run,today) "
		+ "\tON "
		+ "\t\titems.acc_id = vals.accid AND items.item_id = itemid "
		+ "WHEN MATCHED THEN "
		+ "\tUPDATE SET "
		+ "\t\titems.item_name = vals.itemName, "
		+ "\t\titems.last_insert = vals.today, "
		+ "\t\titems.last_run = vals.run,"
		+ "                items.is_deleted = false "
		+ "WHEN NOT MATCHED THEN "
		+ "\tINSERT (acc_id, item_id, item_name, init_insert, last_insert, is_deleted, last_run) "
		+ "\tVALUES (vals.accid, vals.itemid, vals.itemName, vals.today, vals.today, false, vals.run)";
	
	/**
	 * Rows whose last_run differs from the given run id were not written during that run.
	 */
	private static final String SELECT_NON_RUN_ITEMS = "select * from items where last_run != ? and acc_id = ? and is_deleted = false"; 
	/**
	 * Soft-deletes the same set of rows that SELECT_NON_RUN_ITEMS returns.
	 */
	private static final String DELETE_NON_RUN_ITEMS = "update items set is_deleted = true, last_deleted = ? where last_run != ? and acc_id = ? and is_deleted = false";
	/**
	 * Soft-deletes one item and records the run that deleted it; if no row matches, nothing
	 * changes and no error is raised.
	 */
	private static final String DELETE_ITEM = "update items set is_deleted = true, last_deleted = ?, last_run = ? where acc_id = ? and item_id = ?"; 
	
	
	private Connection conn;
	private String uri;
	
	public  DbManager(String path) throws SQLException {
		try {
			// load the driver
			Class.forName("org.hsqldb.jdbc.JDBCDriver");
		} catch (Exception e) {
			throw new IllegalStateException("Unable to create HSQLDB driver class");
		}
		// With write_delay=false, committed changes are written to the database files without
		// delay.
		uri = "jdbc:hsqldb:file:" + path + ";hsqldb.write_delay=false";
		// exists() opens the connection as a side effect, so createDB runs on that same
		// connection.
		if(!exists()){
			createDB();
		}
	}
	
	public synchronized void update(String accid,
									String itemid,
									String itemName,
									String run,
									Date runDate) throws SQLException {
		PreparedStatement stmt = null;
		try {
			stmt = getConnection().prepareStatement(UPSERT_ITEM);
			stmt.setString(1, accid);
			stmt.setString(2, itemid);
			stmt.setString(3, itemName);
			stmt.setString(4, run);
			stmt.setTimestamp(5, new Timestamp(runDate.getTime()));
			stmt.executeUpdate();
		} finally {
			close(stmt);
		}
	}
	
	public synchronized void deleteExcludedItems(String accid, String runid) throws SQLException {
		PreparedStatement stmt = null;
		try {
			stmt = getConnection().prepareStatement(DELETE_NON_RUN_ITEMS);
			// The deletion stamp is the current time, not a run date, so it differs from the
			// stamps that update writes.
			stmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
			stmt.setString(2, runid);
			stmt.setString(3, accid);
			stmt.executeUpdate();
		} finally {
			close(stmt);
		}
	}
	
	public synchronized void delete(String accid, String itemid, String run, Date runDate) throws SQLException {
		PreparedStatement stmt = null;
		try {
			stmt = getConnection().prepareStatement(DELETE_ITEM);
			stmt.setTimestamp(1, new Timestamp(runDate.getTime()));
			stmt.setString(2, run);
			stmt.setString(3, accid);
			stmt.setString(4, itemid);
			stmt.executeUpdate();
		} finally {
			close(stmt);
		}
	}
	
	/**
	 * Returns a closeable iterator to a set of items of the given account that were not included in
	 * the given run but are still in the database. Note that this does
	 * not return items that are in the database but have been previously deleted.
	 * 
	 * @param accid the account id
	 * @param run the run id
	 * @return iterator over the excluded items
	 */
	public synchronized CloseableIterator<ItemEntry> getExcludedItems(String accid, String run) throws SQLException {
		Connection conn = getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement(SELECT_NON_RUN_ITEMS);
			stmt.setString(1, run);
			stmt.setString(2, accid);
			// On success the returned iterator owns the statement and closes it only through its
			// own close(), so the caller must close the iterator. On failure the statement is
			// closed here.
			return new EntryItemIterator(stmt.executeQuery(), stmt);
		} catch(SQLException e) {
			close(stmt);
			throw e;
		}
	}
	
	/**
	 * Close errors are swallowed. conn stays non-null, and getConnection replaces it once isValid
	 * reports it closed.
	 */
	public synchronized void close(){
		if(conn == null) return;
		try {
			conn.close();
		} catch(Exception e){ /* ignore */}
	}
	
	public synchronized void rollback(){
		if(conn == null) return;
		try {
			conn.rollback();
		} catch (Exception e){
			LOGGER.error("Exception thrown rolling back database update", e);
		}
	}
	
	public synchronized void commit(){
		if(conn == null) return;
		try {
			conn.commit();
		} catch(Exception e){
			LOGGER.error("Exception thrown committing database update", e);
		}
	}
	
	public synchronized Connection getConnection() throws SQLException {
		if(conn != null) {
			// A connection that isValid does not confirm within 5 seconds is dropped and replaced.
			// The new one also has auto-commit off, so writes still wait for commit().
			if(conn.isValid(5)) {
				return conn;
			} else {
				conn = null;
			}
		}
		if(conn == null ) {
			conn = DriverManager.getConnection(uri, "SA", "");
			conn.setAutoCommit(false);
		}
		return conn;
	}
	
	/**
	 * Checks to see if the database currently exists at the path used by this instance.  Returns
	 * <code>true</code> if so, <code>false</code> otherwise.
	 */
	private synchronized boolean exists() throws SQLException {
		if(conn == null) {
			conn = getConnection();
		}
		DatabaseMetaData meta = conn.getMetaData();
		ResultSet rset = null;
		try {
			// lookup the table that gets created with the db
			rset = meta.getTables(null, null, "VERSION", null);
			// No VERSION table means the schema was never installed.
			if(!rset.first()){
				return false;
			} else {
				String tableName = rset.getString("TABLE_NAME");
				return "VERSION".equalsIgnoreCase(tableName);
			}
		} finally {
			close(rset);
		}
	}
	
	/**
	 * Loads install.0.sql from the classpath and runs it as one transaction; any failure is rolled
	 * back and rethrown wrapped in an SQLException.
	 */
	private void createDB() throws SQLException {
		URL script = this.getClass().getClassLoader().getResource("install.0.sql");
		if(script == null){
			throw new SQLException("Unable to find install script for local database");
		}
		
		BufferedReader br = null;
		StringBuilder cmd = null;
		Connection conn = getConnection();
		Statement stmt = null;
		try {
			br = new BufferedReader(new InputStreamReader(script.openStream()));
			String line = null;
			cmd = new StringBuilder();
			stmt = conn.createStatement();
			// statements in the script are separated by blank lines
			while((line = br.readLine()) != null){
				// Lines are trimmed and joined with spaces. For example, "CREATE TABLE t (", "  id
				// INT)" and a blank line run "CREATE TABLE t ( id INT) " when the blank line is
				// reached. A last statement with no blank line after it runs after the loop.
				if(line.trim().length() == 0 && cmd.length() > 0){
					stmt.executeUpdate(cmd.toString());
					cmd = new StringBuilder();
				} else {
					cmd.append(line.trim()).append(' ');
				}
			}
			if(cmd.length() > 0) {
				stmt.executeUpdate(cmd.toString());
			}
			commit();
		} catch(Exception e){
			if(conn != null)
				rollback();
			throw new SQLException(e);
		} finally {
			close(stmt);
			IOUtils.close(br);
		}
	}
	
	private final static void close(Statement stmt) {
		if(stmt == null) return;
		try {
			if(!stmt.isClosed()){
				stmt.close();
			}
		} catch(Exception e){
			//ignore
		}
	}
	
	private final static void close(ResultSet rset) {
		if(rset == null) return;
		try {
			if(!rset.isClosed()){
				rset.close();
			}
		} catch(Exception e){
			//ignore
		}
	}
	
	/**
	 * Reads one row ahead: the constructor fetches the first row, and each next() returns the
	 * buffered entry and then fetches the following one, so hasNext only checks the buffer. An
	 * SQLException while advancing is thrown from next() as an IllegalStateException.
	 */
	private class EntryItemIterator implements CloseableIterator<ItemEntry> {

		private ItemEntry next;
		private final ResultSet rset;
		private final Statement stmt;
		
		EntryItemIterator(ResultSet rset, Statement stmt) throws SQLException {
			this.rset = rset;
			this.stmt = stmt;
			readNext();
		}
		
		@Override
		public boolean hasNext() {
			return next != null;
		}

		@Override
		public ItemEntry next() {
			if(next == null){
				throw new NoSuchElementException();
			} else {
				ItemEntry r = next;
				try {
					readNext();
				} catch(SQLException e) {
					throw new IllegalStateException(e);
				}
				return r;
			}
		}
		
		@Override
		public void remove(){ throw new UnsupportedOperationException(); }
		
		/**
		 * Closes the result set before its statement; both helpers skip objects that are already
		 * closed.
		 */
		@Override
		public synchronized void close(){
			DbManager.close(rset);
			DbManager.close(stmt);
		}

		private void readNext() throws SQLException {
			if(rset.next()){
				next = new ItemEntry(rset.getString("ACC_ID"),
									 rset.getString("ITEM_ID"),
									 rset.getString("ITEM_NAME"),
									 rset.getDate("INIT_INSERT"),
									 rset.getDate("LAST_INSERT"),
									 rset.getDate("LAST_DELETED"),
									 rset.getBoolean("IS_DELETED"),
									 rset.getString("LAST_RUN"));
			} else {
				next = null;
			}
		}
	}
	
}
