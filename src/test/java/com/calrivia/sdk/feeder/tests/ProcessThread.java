package com.calrivia.sdk.feeder.tests;

import com.calrivia.sdk.feeder.utils.IOUtils;

import java.io.BufferedInputStream;
import java.io.IOException;

// Thread that monitors a subprocess.
public class ProcessThread extends Thread {

  /**
   * Reported by getExitStatus until waitFor returns, and kept if the wait is ended by exit().
   */
  public static final int UNKNOWN_EXIT_STATUS = Integer.MIN_VALUE;

  private final Process proc;
  /**
   * Refers to this thread, so exit() called from another thread interrupts the thread blocked in
   * waitFor.
   */
  private final ProcessThread self;

  // Needs to be volatile so that the main thread always has a
  // consistent view of the latest state of the value.
  private volatile int exitStatus = UNKNOWN_EXIT_STATUS;

  private volatile boolean exit = false;

  private final long start;
  private volatile long stop;
  private volatile boolean completed = false;

  private final Monitor monitor;

  private final NullStreamReader nuller;

  public ProcessThread(Process proc, Accumulator acc) throws IOException {
    this.proc = proc;
    this.self = this;
    this.start = System.currentTimeMillis();

    this.nuller = new NullStreamReader(proc);

    if (acc == null) {
      this.monitor = null;
    } else {
      this.monitor = new Monitor(acc);
    }

    // Closes the subprocess's standard input at once, so a child that reads input sees end of
    // stream instead of waiting.
    this.proc.getOutputStream().close();
  }

  @Override
  public void run() {
    if (monitor != null) {
      monitor.start();
    }
    nuller.start();
    // An interrupt without exit set is ignored and waitFor is called again; only exit() ends the
    // wait early, destroying the subprocess.
    while (!exit) {
      try {
        exitStatus = proc.waitFor();
        break;
      } catch (InterruptedException ie) {
        if (exit) {
          // Either destroy the process on interrupt, or keep going.
          proc.destroy();
          break;
        }
      }
    }

    // stop is written before completed, so a caller that sees completed also sees the final stop
    // time.
    stop = System.currentTimeMillis();
    completed = true;
    
    // The helpers are stopped only after the wait ends; Monitor then calls onStop once.
    nuller.exit();
    if (monitor != null) {
      monitor.exit();
    }
  }

  public synchronized void exit() {
    if (!exit) {
      // Interrupts the waiting thread, which then destroys the subprocess.
      exit = true;
      this.self.interrupt();
    }
  }

  public synchronized long getDuration() {
    // If we've been called before the process has finished,
    // stop will be zero, and we need to substitute it with
    // the current timestamp:
    return (stop == 0 ? System.currentTimeMillis() : stop) - start;
  }

  public Process getProcess() {
    return proc;
  }

  public int getExitStatus() {
    return exitStatus;
  }

  public boolean isCompleted() {
    return completed;
  }

  /**
   * Reads a process stdout, and tosses the output away, but be nice and don't kill
   * the pipe.
   */
  class NullStreamReader extends Thread {

    private final BufferedInputStream bis;
    private volatile boolean exit = false;

    NullStreamReader(Process proc) throws IOException {
      // Reads the subprocess's standard output; draining it keeps the child from blocking on a
      // full pipe.
      bis = new BufferedInputStream(proc.getInputStream());
    }

    @Override
    public void run() {
      byte[] buffer = new byte[1024];
      int read = 0;
      try {
        while (read != -1 && !exit) {
          read = bis.read(buffer);
        }
      } catch (IOException ioe) {
        // Catch IOException, all other exceptions are allowed to kill the thread.
        return;
      } finally {
        IOUtils.close(bis);
        buffer = null;
      }
    }

    public synchronized void exit() {
      exit = true;
      IOUtils.close(bis);
    }

  }

  /**
   * Monitors a running process, and invokes the accumulator on regular basis.
   * The accumulator is called by this thread only.
   */
  class Monitor extends Thread {

    private final Accumulator accumulator;
    private volatile boolean exit = false;

    Monitor(Accumulator accumulator) {
      this.accumulator = accumulator;
    }

    @Override
    public void run() {
      try {
        accumulator.onStart();
      } catch (Exception e) {
        // Accumulator isn't allowed to kill the thread.
      }
      while (!exit) {
        try {
          accumulator.tick();
        } catch (Exception e) {
          // Accumulator isn't allowed to kill the thread.
        }
        try {
          // Ticks the accumulator about every 50 ms; an interrupt without exit set only cuts the
          // sleep short.
          Thread.sleep(50);
        } catch (InterruptedException ie) {
          if (exit) {
            break;
          }
        }
      }
      try {
        accumulator.onStop();
      } catch (Exception e) {
        // Accumulator isn't allowed to kill the thread.
      }
    }

    public void exit() {
      exit = true;
    }

  }

}
