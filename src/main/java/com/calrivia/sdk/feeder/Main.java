/*
 * Runs the feeder client as a single-instance command-line process. It locks the .lock file,
 * checks the working directories, opens the local database, confirms there is queued or delete
 * work, loads the configuration, prunes old files and then runs Feeder.process. In daemon mode it
 * repeats that every 30 seconds; otherwise it runs once. Each failure path logs, picks an ExitCode
 * and calls System.exit. FOS, LOCK and DBM are static so the shutdown hook registered in lock()
 * can release them on any later exit.
 */
package com.calrivia.sdk.feeder;

import com.calrivia.sdk.feeder.config.Configuration;
import com.calrivia.sdk.feeder.config.ConfigurationException;
import com.calrivia.sdk.feeder.process.DbManager;
import com.calrivia.sdk.feeder.process.Feeder;
import com.calrivia.sdk.feeder.process.FileManager;
import com.calrivia.sdk.feeder.process.Result;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class Main {

	private final static Logger LOGGER;
	private static final File LOCK_FILE;
	private static FileOutputStream FOS;
	private static FileLock LOCK;
	private static DbManager DBM;
	
	static {
		// One timestamp is shared by both appenders so the run log and error log of a run carry
		// the same name stem.
		Date now = new Date();
		FileAppender app = new FileAppender();
		app.setName("LOGFILE");
		// Argument 1 is the date and argument 2 the separator, giving
		// logs/<yyyyMMdd>-<HHmmss>.<millis>.run.log relative to the working directory.
		app.setFile(String.format("logs%2$s%1$tY%1$tm%1$td-%1$tH%1$tM%1$tS.%1$tL.run.log", now, File.separator));
		app.setLayout(new PatternLayout("[%-5p][%d{ISO8601}] [%t] %m%n"));
		app.setThreshold(Level.TRACE);
		app.setAppend(false);
		app.activateOptions();
		Logger.getRootLogger().addAppender(app);
		
		app = new FileAppender();
		app.setName("ERRFILE");
		app.setFile(String.format("logs%2$s%1$tY%1$tm%1$td-%1$tH%1$tM%1$tS.%1$tL.error.log", now, File.separator));
		app.setLayout(new PatternLayout("[%-5p][%d{ISO8601}] [%t] %m%n"));
		// ERROR threshold means this file receives only ERROR and FATAL events, while the run log
		// above takes everything from TRACE up.
		app.setThreshold(Level.ERROR);
		// Append is off, so each run writes fresh files rather than extending older ones.
		app.setAppend(false);
		app.activateOptions();
		Logger.getRootLogger().addAppender(app);
		LOGGER = Logger.getLogger(Main.class);
		
		LOCK_FILE = new File(".lock");
	}
	
	public static enum ExitCode {
		/**
		 * Each code is the process exit status passed to System.exit; UNKNOWN uses 255, the top of
		 * the usual 0-255 status range.
		 */
		OK(0), LOCK_FAILED(1), FILE_ERROR(2), CONFIG_ERROR(3), EMPTY_QUEUE(4), IO_ERROR(5), NETWORK_ERROR(6), PARSE_ERROR(7),
			VALIDATION_ERROR(8), STREAM_ERROR(9), AUTH_ERROR(10), FORMAT_ERROR(11), DB_ERROR(12), UNKNOWN(255);
		
		private final int code;
		private ExitCode(int code) { this.code = code; }
		public int code() { return code; }
		public void exit() { System.exit(code); }
	}
	
	public static void main(String[] args) throws Exception {
		// Locking comes first so a second concurrent instance exits with LOCK_FAILED before it
		// reads or moves any files.
		lock();
		Properties props = new Properties();
		props.load(Thread.currentThread().getContextClassLoader().getResourceAsStream("build-info.properties"));
		LOGGER.info(String.format("SmartAdvisor: Feeder Client v%s [Build Date: %s]", props.get("version"), props.get("build.date")));
		// Set up the FileManager
		FileManager fileManager = new FileManager(new File("."));
		// A null result means every required directory passed its checks.
		ExitCode code = checkDirectories(fileManager);
		if(code != null)
			code.exit();
		
		// Make sure we can connect to the local database
		DBM = null;
		try {
			// Only the directory's simple name is used, so the database path is resolved against
			// the working directory.
			DBM = new DbManager(fileManager.getDBDir().getName() + "/importer.db");
		} catch(Exception e) {
			LOGGER.error(String.format("Error setting up/connection to the local database: %s", e.getMessage()), e);
			ExitCode.DB_ERROR.exit();
		}
		
		// Make sure we have files to process
		if(fileManager.getQueuedSize() == 0 && fileManager.getDeletesSize() == 0) {
			LOGGER.error("The work queue and deletes directories were emtpy - nothing to run");
			ExitCode.EMPTY_QUEUE.exit();
		}
		
		File configFile = fileManager.getConfigFile();
		if (!configFile.exists() || !configFile.canRead()) {
			LOGGER.fatal(String.format("Configuration file does not exist or cannot be read: %s", configFile.getAbsolutePath()));
			ExitCode.FILE_ERROR.exit();
		}
		
		Configuration config = null;
		try {
			config = Configuration.newInstance(configFile);
		} catch (ConfigurationException e) {
			LOGGER.fatal(String.format("Unable to load configuration file %s: %s", configFile.getAbsolutePath(), e.getMessage()), e);
			ExitCode.CONFIG_ERROR.exit();
		}
		
		// Old files are pruned using the configured retention period before any new processing
		// starts.
		fileManager.clear(config.getRuntime().getRetentionPeriod());
		Feeder feeder = new Feeder(fileManager, DBM, config);
		
		Result result = null;
		// The do-while guarantees at least one pass; with daemon off it runs exactly once.
		do {
			try {
				result = feeder.process();
			} catch (Exception e) {
				LOGGER.fatal(String.format("Unexpected error occured running the feeder: %s", e.getMessage()), e);
				// In daemon mode the exception is only logged and the loop continues after the
				// sleep, leaving result at its previous value.
				if(!config.getRuntime().isDaemon())
					ExitCode.UNKNOWN.exit();
			}
			if(config.getRuntime().isDaemon()) {
				try {
					Thread.sleep(30_000L);
				} catch (InterruptedException e) {
					// Restoring the interrupt flag lets the check after the loop report it; the
					// break ends daemon looping.
					Thread.currentThread().interrupt();
					break;
				}
			}
		} while(config.getRuntime().isDaemon());
		
		if(Thread.currentThread().isInterrupted())
			LOGGER.debug("Thread: " + Thread.currentThread().getName() + " was interrupted");
		// The shutdown hook may call close again on exit, but it swallows any Throwable.
		DBM.close();
		
		if(result.isError())
			LOGGER.error(String.format("Error occured running process: %s", result.getError().getMessage()), result.getError());
		// The process status comes from the last Result, so a successful pass exits with that
		// result's code.
		result.getExitCode().exit();
	}

	/**
	 * Returns FILE_ERROR for the first failing directory in the order config, queued, active,
	 * completed, error, db. Config and queued need read access, active/completed/error need write
	 * access and db needs both.
	 */
	private static ExitCode checkDirectories(FileManager fileManager) {
		// Exit immediately if any of the required directories don't exist
		// or are not accessible.
		File dir = fileManager.getConfigDir();
		if (!(dir.exists() && dir.canRead())) {
			LOGGER.fatal(String.format("Missing or unreadable 'config' directory: %s", dir.getAbsolutePath()));
			return ExitCode.FILE_ERROR;
		}
		
		dir = fileManager.getQueuedDir();
		if (!(dir.exists() && dir.canRead())) {
			LOGGER.fatal(String.format("Missing or unwritable 'queued' files directory: %s", dir.getAbsolutePath()));
			return ExitCode.FILE_ERROR;
		}

		dir = fileManager.getActiveDir();
		if (!(dir.exists() && dir.canWrite())) {
			LOGGER.fatal(String.format("Missing or unwritable 'active' files directory: %s", dir.getAbsolutePath()));
			return ExitCode.FILE_ERROR;
		}

		dir = fileManager.getCompletedDir();
		if (!(dir.exists() && dir.canWrite())) {
			LOGGER.fatal(String.format("Missing or unwritable 'completed' files directory: %s", dir.getAbsolutePath()));
			return ExitCode.FILE_ERROR;
		}

		dir = fileManager.getErrorDir();
		if (!(dir.exists() && dir.canWrite())) {
			LOGGER.fatal(String.format("Missing or unwritable 'error' files directory: %s", dir.getAbsolutePath()));
			return ExitCode.FILE_ERROR;
		}
		
		dir = fileManager.getDBDir();
		if (!(dir.exists() && dir.canWrite() && dir.canRead())) {
			LOGGER.fatal(String.format("Missing, unwritable or unreadable 'db' files directory: %s", dir.getAbsolutePath()));
			return ExitCode.FILE_ERROR;
		}
		return null;
	}
	
	private static void lock() {
		try {
			// Append mode opens the lock file without truncating it.
			FOS = new FileOutputStream(LOCK_FILE, true);
			// tryLock does not block: it returns null when another process holds the lock and
			// throws IOException on failure.
			LOCK = FOS.getChannel().tryLock();
		} catch (IOException e) {
			LOGGER.fatal("Exception thrown obtaining lock", e);
			ExitCode.LOCK_FAILED.exit();
		}
		
		if (LOCK == null) {
			LOGGER.fatal(String.format("Could not get lock on file: %s%n", LOCK_FILE.getAbsolutePath()));
			ExitCode.LOCK_FAILED.exit();
		}
		
		// System.exit runs shutdown hooks, so every ExitCode.exit call after this point releases
		// the lock, stream and database. Exits before this line, such as LOCK_FAILED, do not reach
		// it.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				if (LOCK != null) {
					try { LOCK.release(); } catch (Throwable t) { }
				}
				if (FOS != null) {
					try { FOS.close(); } catch (Throwable t) { }
				}
				if(DBM != null) {
					try { DBM.close(); } catch (Throwable e) { }
				}
			}
		});
		// Slight pause before we start processing
		try {
			// A 2.5 second pause before work begins; an interrupt here is ignored.
			Thread.sleep(2500);
		} catch (InterruptedException e) {
		}
	}

}
