package it.fennozo.util;

/**
 * Result of a web-service action: whether it succeeded and the server's message.
 */
public class WSResult {

    private boolean successful;
    private String message;

    public WSResult() {
        super();
    }

    public boolean isSuccessful() {
        return successful;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
