package it.fennozo.util;

import android.text.TextUtils;
import android.util.Patterns;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Scanner;

/**
 * Utility methods for Strings.
 */
public class Strings {

    /**
     * The empty string.
     */
    public static final String EMPTY = "";

    /**
     * Constructor made private to prevent instantiation.
     */
    private Strings() {
        throw new UnsupportedOperationException("Utility class should not be instantiated.");
    }

    /**
     * Tests whether the given String has no text.
     * @param str String to test.
     * @return <code>true</code> if the string has no text,
     * <code>false</code> otherwise.
     */
    public static boolean isEmpty(CharSequence str) {
        return TextUtils.isEmpty(str) || str.toString().trim().length() == 0;
    }

    /**
     * Tests whether the given String has some text.
     * @param str String to test.
     * @return <code>true</code> if the string has text,
     * <code>false</code> otherwise.
     */
    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /**
     * Joins the given tokens using the given delimiter. Only
     * non-empty tokens are considered.
     *
     * @param delim Delimiter to use to join the tokens.
     * @param tokens Tokens to join.
     * @return A string with the given tokens, joined using the given delimiter.
     */
    public static String join(CharSequence delim, Object... tokens) {
        if (tokens == null || tokens.length == 0) {
            return EMPTY;
        }
        List<Object> tokensList = new ArrayList<Object>(tokens.length);
        for (Object o: tokens) {
            if (o != null && !isEmpty(o.toString())) {
                tokensList.add(o);
            }
        }
        return TextUtils.join(delim, tokensList);
    }

    /**
     * Percent-encodes a String, according to OAuth 1.0.
     *
     * @param str String to be percent-encoded.
     * @return Percent encoded string.
     */
    public static String percentEncode(String str) {
        try {
            return percentEncode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Percent-encoding failed", e);
        }
    }

    /**
     * Percent-encodes a String, according to OAuth 1.0.
     *
     * @param str String to be percent-encoded.
     * @param encoding Encoding to be used.
     * @return Percent encoded string.
     * @exception UnsupportedEncodingException If the named encoding is not supported.
     */
    public static String percentEncode(String str, String encoding) throws UnsupportedEncodingException {
        if (str == null || str.length() == 0) {
            return str;
        }
        String encoded = URLEncoder.encode(str, encoding);
        return encoded.replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    /**
     * Percent-decodes a String.
     *
     * @param str String to be percent-decoded.
     * @return Percent-decoded string.
     */
    public static String percentDecode(String str) {
        try {
            return percentDecode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Percent-decoding failed", e);
        }
    }

    /**
     * Percent-decodes a String.
     *
     * @param str String to be percent-decoded.
     * @param encoding Decoding charset.
     * @return Percent-decoded string.
     * @throws UnsupportedEncodingException
     */
    public static String percentDecode(String str, String encoding) throws UnsupportedEncodingException {
        return URLDecoder.decode(str, encoding);
    }

    /**
     * Get a String from a stream.
     *
     * @param in Stream to read data from.
     * @return String with the stream content.
     */
    public static String fromStream(InputStream in) {
        Scanner s = new Scanner(in).useDelimiter("\\A");
        return s.hasNext() ? s.next() : EMPTY;
    }

    /**
     * Joins a collection of Java objects into a String, delimited with a certain string value.
     *
     * @param delimeter Delimeter String.
     * @param values Java objects collection.
     * @param <T> Java object type.
     * @return Delimited String.
     */
    public static <T> String join(String delimeter, Collection<T> values) {
        if (values == null || values.isEmpty()) {
            return EMPTY;
        }
        StringBuilder data = new StringBuilder();
        String delim = EMPTY;
        for (T value: values) {
            data.append(delim + value);
            delim = delimeter;
        }
        return data.toString();
    }

    /**
     * Joins an array of Java objects into a String, delimited with a certain string value.
     *
     * @param delimeter Delimeter String.
     * @param values Java objects collection.
     * @param <T> Java object type.
     * @return Delimited String.
     */
    public static <T> String join(String delimeter, T[] values) {
        return join(delimeter, (values != null ? Arrays.asList(values) : null));
    }

    /**
     * Returns the value if it is not <code>null</code>,
     * otherwise it returns the empty string.
     */
    public static String nvl(String str) {
        return nvl(str, EMPTY);
    }

    /**
     * Returns the given default value if the given string is <code>null</code>,
     * otherwise it returns the given string.
     */
    public static String nvl(String str, String defaultStr) {
        return nvl(str, defaultStr, false);
    }

    /**
     * Returns the given default value if the given string is <code>null</code> (
     * or, when <code>emptyAsNull</code> is set, also if it is empty),
     * otherwise it returns the given string.
     */
    public static String nvl(String str, String defaultStr, boolean emptyAsNull) {
        return str == null || (emptyAsNull && !isNotEmpty(str)) ? defaultStr : str;
    }

    /**
     * Checks if the given string is a valid email address.
     *
     * @param str String to check.
     * @return <code>true</code> if the string is a valid email address,
     * <code>false</code> otherwise.
     */
    public static boolean isEmailAddress(String str) {
        return isNotEmpty(str)
                && Patterns.EMAIL_ADDRESS.matcher(str).matches();
    }

    /**
     * Capitalize a string.
     * @param str String to capitalize.
     * @return Capitalized string.
     */
    public static String capitalize(String str) {
        return isNotEmpty(str)
                ? Character.toUpperCase(str.charAt(0)) + str.substring(1)
                : str;
    }
}
