package com.calrivia.sdk.feeder.process;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Knows the feeder directory's layout (conf/, files/queued, active, completed, error and deletes, db/) and moves
 * the files through it.
 */
public class FileManager {

	/** Where a run's temporary files, such as the sync delete CSV, are written */
	public static final File TMP_DIR = new File(System.getProperty("java.io.tmpdir"));

	private static final String PREFIX = "feeder-";

	private final File configDir;
	private final File queuedDir;
	private final File activeDir;
	private final File completedDir;
	private final File errorDir;
	private final File deletesDir;
	private final File dbDir;

	public FileManager(File base) {
		configDir = new File(base, "conf");
		File files = new File(base, "files");
		queuedDir = new File(files, "queued");
		activeDir = new File(files, "active");
		completedDir = new File(files, "completed");
		errorDir = new File(files, "error");
		deletesDir = new File(files, "deletes");
		dbDir = new File(base, "db");
	}

	public File getConfigDir() {
		return configDir;
	}

	public File getConfigFile() {
		return new File(configDir, "configuration.properties");
	}

	public File getQueuedDir() {
		return queuedDir;
	}

	public File getActiveDir() {
		return activeDir;
	}

	public File getCompletedDir() {
		return completedDir;
	}

	public File getErrorDir() {
		return errorDir;
	}

	public File getDBDir() {
		return dbDir;
	}

	/** The files waiting in files/queued, in name order */
	public List<File> getQueue() {
		return list(queuedDir);
	}

	public int getQueuedSize() {
		return getQueue().size();
	}

	/** The files waiting in files/deletes, in name order */
	public List<File> getDeletes() {
		return list(deletesDir);
	}

	public int getDeletesSize() {
		return getDeletes().size();
	}

	public File toActive(File file) throws IOException {
		return move(file, activeDir);
	}

	public File toError(File file) throws IOException {
		return move(file, errorDir);
	}

	public File toComplete(File file) throws IOException {
		return move(file, completedDir);
	}

	/** Deletes the files in completed/ and error/ older than the given number of days; -1 keeps everything */
	public void clear(int retentionPeriod) {
		if(retentionPeriod < 0)
			return;
		long limit = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(retentionPeriod);
		for(File dir : Arrays.asList(completedDir, errorDir)) {
			for(File file : list(dir)) {
				if(file.lastModified() < limit)
					file.delete();
			}
		}
	}

	/** The prefix of the run's temporary files */
	public String getPrefix() {
		return PREFIX;
	}

	private static List<File> list(File dir) {
		List<File> files = new ArrayList<>();
		File[] all = dir.listFiles();
		if(all != null) {
			for(File file : all) {
				if(file.isFile())
					files.add(file);
			}
		}
		Collections.sort(files);
		return files;
	}

	private static File move(File file, File dir) throws IOException {
		File target = new File(dir, file.getName());
		Files.move(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return target;
	}
}
