package com.calrivia.sdk.feeder.tests;

/**
 * An accumulator used to monitor a thread (typically a process / shell script)
 * for success and, optionally, perform actions when the process is starting
 * and after it has finished.
 *
 * {@link #onStart()} is invoked before monitoring starts, {@link #tick()} each
 * time some output is read and {@link #onStop()} when monitoring ends, at which
 * point any resources consumed by the accumulator must be disposed of.
 *
 * Validation is then performed by a call to {@link #validate()}, with
 * {@link #getErrorMessage()} providing the test with an error message for failure.
 *
 * This class is not intended for production-level use;
 * the class has been styled for test-use only.
 *
 * @see ProcessThread
 */
public abstract class Accumulator {
    /**
     * A callback invoked previous to the accumulator
     * being started.
     */
    public void onStart() { }

    /**
     * A callback invoked each time a unit of data
     * is read. Units of data are determined by a
     * thread's principle of operation
     */
    public abstract void tick();

    /**
     * Finish the Accumulator
     */
    public void onStop() { }

    /**
     * Validate the results produced by the
     * accumulator
     *
     * @return whether the results produced by
     * the accumulator were valid
     */
    public abstract boolean validate();

    /**
     * The error message for failure. This method
     * should return a detailed and helpful message
     * so that the cause of failure can be determined
     * without need for additional debugging
     *
     * @return the error message, null for no message
     */
    public abstract String getErrorMessage();
}
