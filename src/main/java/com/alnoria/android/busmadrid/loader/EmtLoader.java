/*
 * Fetches emt_server_url + path over HttpURLConnection on the loader thread. It reads the whole
 * body into memory, decodes it as UTF-8 and hands the JSON array to the subclass's parse. Any
 * IOException or JSONException, including one thrown by parse, ends in null, which subclasses and
 * callers read as a failure. Successful results are cached by CachedLoader.
 */
package com.alnoria.android.busmadrid.loader;

import android.content.Context;

import com.alnoria.android.busmadrid.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads one JSON array from the EMT server (emt_server_url + path) off the main thread. The result
 * is null when the server can't be reached or its answer is malformed.
 */
public abstract class EmtLoader<T> extends CachedLoader<T> {

    /**
     * Appended verbatim after the base URL, so subclasses must pass it already encoded.
     */
    private final String path;

    public EmtLoader(Context context, String path) {
        super(context);
        this.path = path;
    }

    /**
     * Turns the server's array into the loader's result.
     */
    protected abstract T parse(JSONArray array) throws JSONException;

    @Override
    public T loadInBackground() {
        try {
            URL url = new URL(getContext().getString(R.string.emt_server_url) + path);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Timeouts are in milliseconds: 3 s to connect and 5 s between reads. An unreachable
            // server therefore becomes a null result rather than a loader that hangs.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(5000);
            try {
                // A 404 makes getInputStream throw, so it counts as a failure too.
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reads up to 4096 bytes at a time until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return parse(new JSONArray(out.toString("UTF-8")));
            } finally {
                // Disconnect runs on both success and failure, before the catch below turns an
                // error into null.
                connection.disconnect();
            }
        } catch (IOException | JSONException e) {
            return null;
        }
    }
}
