/*
 * Static JUnit 3 assertion helpers that check that a java.io.File is a directory that is empty,
 * non-empty, writable or readable, or that it is a non-directory file that is readable or
 * executable. Each check has a one-argument form that passes a null message to the two-argument
 * form. The two-argument form calls TestCase.fail with the given message, or, when that is null,
 * with a generated one that names the absolute path (printed as null when the File itself is
 * null).
 */
package com.calrivia.sdk.feeder.tests;

import java.io.File;

import junit.framework.TestCase;

/**
 * Allows for assertions on java.io.File.
 * 
 */
public class FileAsserts {

  public static void isEmptyDir(File d) {
    isEmptyDir(d, null);
  }

  public static void isEmptyDir(File d, String failMsg) {
    // The null test comes first, so the later calls are never made on a null reference. list() is
    // only reached for an existing directory, and a single entry of any kind counts as non-empty.
    if ((d == null) || !d.isDirectory() || (d.list().length != 0)) {
      TestCase.fail(failMsg != null ? failMsg : String.format("The specified directory is non existent or not a directory or not empty: %s", d == null ? null : d.getAbsolutePath()));
    }
  }

  public static void isNonEmptyDir(File d) {
    isNotEmptyDir(d, null);
  }

  public static void isNotEmptyDir(File d, String failMsg) {
    if ((d == null) || !d.isDirectory() || (d.list().length == 0)) {
      TestCase.fail(failMsg != null ? failMsg : String.format("The specified directory is non existent or not a directory or empty: %s", d == null ? null : d.getAbsolutePath()));
    }
  }

  public static void isWDir(File d) {
    isWDir(d, null);
  }

  public static void isWDir(File d, String failMsg) {
    if ((d == null) || !d.isDirectory() || !d.canWrite()) {
      TestCase.fail(failMsg != null ? failMsg : String.format("The specified directory is non existent or not a directory or not writeable by the current user: %s", d == null ? null : d.getAbsolutePath()));
    }
  }

  public static void isRDir(File d) {
    isRDir(d, null);
  }

  public static void isRDir(File d, String failMsg) {
    if ((d == null) || !d.isDirectory() || !d.canRead()) {
      TestCase.fail(failMsg != null ? failMsg : String.format("The specified directory is non existent or not a directory or not readable by the current user: %s", d == null ? null : d.getAbsolutePath()));
    }
  }

  public static void isRFile(File f) {
    isRFile(f, null);
  }

  public static void isRFile(File f, String failMsg) {
    // A path that does not exist reports isDirectory as false but canRead as false too, so it is
    // rejected here as well.
    if ((f == null) || f.isDirectory() || !f.canRead()) {
      TestCase.fail(failMsg != null ? failMsg : String.format("The specified file is non existent or a directory or not readable by the current user: %s", f == null ? null : f.getAbsolutePath()));
    }
  }

  public static void isXFile(File f) {
    isXFile(f, null);
  }

  public static void isXFile(File f, String failMsg) {
    if ((f == null) || f.isDirectory() || !f.canExecute()) {
      TestCase.fail(failMsg != null ? failMsg : String.format("The specified file is non existent or a directory or not executable by the current user: %s", f == null ? null : f.getAbsolutePath()));
    }
  }

  /**
   * Only static methods; no instances are needed.
   */
  private FileAsserts() {
    // Prevents instantiation.
  }

}
