package it.fennozo.util;

/**
 * URI paths.
 */
public class Path {

    /**
     * Constructor made private to prevent instantiation.
     */
    private Path() {
        throw new UnsupportedOperationException("Utility class should not be instantiated.");
    }

    /**
     * Returns the filename part of a URI.
     *
     * @param uri URI.
     * @return Filename part of the given URI.
     */
    public static String filename(String uri) {
        return uri.substring(uri.lastIndexOf("/") + 1);
    }
}
