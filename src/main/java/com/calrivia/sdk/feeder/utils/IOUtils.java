package com.calrivia.sdk.feeder.utils;

import java.io.Closeable;
import java.io.File;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;

/**
 * IO helpers used across the feeder.
 */
public final class IOUtils {
    private IOUtils() {
    }

    /**
     * Closes the given {@link Closeable}, ignoring {@code null} and swallowing any {@link IOException}.
     */
    public static void close(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException e) {
            // ignore
        }
    }

    /**
     * Flushes the given {@link Flushable}, then closes it if it is also {@link Closeable}; ignores {@code null} and
     * swallows any {@link IOException}.
     */
    public static void close(Flushable f) {
        if (f == null)
            return;
        try {
            f.flush();
        } catch (IOException e) {
            // ignore
        }
        // The flush runs first so buffered data reaches the target before closing; a failed flush
        // still goes on to close.
        if (f instanceof Closeable)
            close((Closeable) f);
    }

    /**
     * Reads the whole file into memory at once.
     */
    public static String toString(File file, Charset charset) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), charset);
    }

    /**
     * Copies in 8192-byte chunks until end of stream; neither stream is flushed or closed here.
     */
    public static void copy(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = is.read(buffer)) != -1) {
            os.write(buffer, 0, read);
        }
    }
}
