package it.fennozo.util;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import retrofit.client.Response;

/**
 * Network related helper methods.
 */
public class Net {
    private static final String TAG = Net.class.getName();

    /**
     * Constructor made private to prevent instantiation.
     */
    private Net() {
        throw new UnsupportedOperationException("Utility class should not be instantiated.");
    }

    /**
     * Reads the body of a Retrofit HTTP response in String format.
     * @param response Retrofit HTTP response.
     * @return Retrofit HTTP response body in String format.
     * @throws IOException
     */
    public static String readBody(Response response) throws IOException {
        InputStream in = null;
        try {
            try {
                in = response.getBody().in();
                return Strings.fromStream(in);
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to read response body", e);
            throw e;
        }
    }

    /**
     * Returns the base URL, without query parameters. All text after the first '?'
     * character is removed.
     * @param url Original URL.
     * @return Base URL.
     */
    public static String baseUrl(String url) {
        int firstParamIndex = url.indexOf("?");
        if (firstParamIndex != -1) {
            return url.substring(0, firstParamIndex);
        }
        return url;
    }

    /**
     * Appends a URL query parameter to the given URL string. The appending
     * is smart enough to keep the URL format in case the original URL contains
     * already some parameters.
     *
     * @param url URL string to add the parameter to.
     * @param name Parameter name.
     * @param value Parameter value.
     * @return New URL with the parameter.
     */
    public static String addQueryParam(String url, String name, Object value) {
        return url + (url.contains("?") ? "&" : "?") + name + "=" + value;
    }
}
