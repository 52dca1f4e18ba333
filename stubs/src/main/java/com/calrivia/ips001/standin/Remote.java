// Stand-in only (not the maker's code): how the stand-in client classes talk to the stand-in
// SmartAdvisor server. A request and its answer are each one java.util.Properties document.
package com.calrivia.ips001.standin;

import com.calrivia.ips001.client.responses.ImportResponse;
import com.calrivia.ips001.client.responses.OperationResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Properties;

public final class Remote {

    private Remote() {
    }

    /** Builds a request from key, value pairs. */
    public static Properties request(String... keyValues) {
        Properties request = new Properties();
        for (int i = 0; i < keyValues.length; i += 2) {
            request.setProperty(keyValues[i], String.valueOf(keyValues[i + 1]));
        }
        return request;
    }

    /** Posts the request to endpoint/operation and returns what the server answered. */
    public static Properties call(String endpoint, String operation, Properties request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(endpoint + "/" + operation).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream os = conn.getOutputStream()) {
            request.store(os, null);
        }
        Properties answer = new Properties();
        try (InputStream is = conn.getInputStream()) {
            answer.load(is);
        }
        return answer;
    }

    /** As {@link #call}, for the client calls that declare no checked exception. */
    public static Properties callUnchecked(String endpoint, String operation, Properties request) {
        try {
            return call(endpoint, operation, request);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static ImportResponse toImportResponse(Properties answer) {
        String errors = answer.getProperty("errors", "");
        return new ImportResponse(Boolean.parseBoolean(answer.getProperty("success")), answer.getProperty("code"),
                answer.getProperty("message"),
                errors.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(errors.split("\n")));
    }

    public static OperationResponse toOperationResponse(Properties answer) {
        return new OperationResponse(Boolean.parseBoolean(answer.getProperty("success")), answer.getProperty("message"));
    }

    public static String encode(Serializable value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream oos = new ObjectOutputStream(bytes)) {
            oos.writeObject(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    public static Object decode(String value) {
        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(value)))) {
            return ois.readObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
