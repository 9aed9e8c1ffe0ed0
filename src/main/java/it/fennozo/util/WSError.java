/*
 * Holds a web-service error as an optional code, text message and raw JSON payload; each
 * constructor fills a different subset, and setters can change any field later.
 */
package it.fennozo.util;

import com.google.gson.JsonElement;

/**
 * Reports an error occurred during a web-service call.
 */
public class WSError {

    private String code;
    private String message;
    private JsonElement jsonData;

    public WSError() {
        super();
    }

    public WSError(String message) {
        super();
        this.message = message;
    }

    public WSError(String code, String message) {
        super();
        this.code = code;
        this.message = message;
    }

    /**
     * Leaves message null, for errors whose detail arrives as JSON rather than text.
     */
    public WSError(String code, JsonElement jsonData) {
        super();
        this.code = code;
        this.jsonData = jsonData;
    }

    @Override
    public String toString() {
        // Passes the JSON text, or an empty string when jsonData is null, to Strings.nvl as the
        // alternative to message.
        String value = Strings.nvl(this.message, jsonData != null ? jsonData.toString() : "");
        if (Strings.isNotEmpty(code)) {
            // Prefixes a non-empty code, so code "E42" with value "Timeout" yields "E42: Timeout".
            value = String.format("%s: %s", code, value);
        }
        return value;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public JsonElement getJsonData() {
        return jsonData;
    }

    public void setJsonData(JsonElement jsonData) {
        this.jsonData = jsonData;
    }
}
