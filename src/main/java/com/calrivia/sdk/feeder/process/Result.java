package com.calrivia.sdk.feeder.process;

import com.calrivia.sdk.feeder.Main;

/**
 * The outcome of one feeder run: the exit code and, for a failed run, the error that caused it.
 */
public class Result {

	private final Main.ExitCode exitCode;
	private final Throwable error;

	/** A successful run */
	public Result() {
		this(Main.ExitCode.OK, null);
	}

	public Result(Main.ExitCode exitCode, Throwable error) {
		this.exitCode = exitCode;
		this.error = error;
	}

	public boolean isError() {
		return exitCode != Main.ExitCode.OK;
	}

	public Throwable getError() {
		return error;
	}

	public Main.ExitCode getExitCode() {
		return exitCode;
	}
}
