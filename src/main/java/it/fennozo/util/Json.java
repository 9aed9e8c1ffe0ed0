package it.fennozo.util;

import com.google.gson.JsonElement;

/**
 * Utility methods for JSON objects.
 */
public class Json {

    private static final String[] TRUTHY = { "1", "true", "on" };

    /**
     * Converts the JSON element value to a boolean.
     * @param element The JSON element to read the value from.
     * @return The boolean value.
     */
    public static boolean asBoolean(JsonElement element) {
        String value = element.getAsString();
        if (Strings.isNotEmpty(value)) {
            for (String truthyValue : TRUTHY) {
                if (truthyValue.equalsIgnoreCase(value)) {
                    return true;
                }
            }
        }
        return false;
    }
}
