package it.fennozo.util;

/**
 * Callback for web-service calls.
 *
 * @param <Result> Result that the web-service call provides.
 */
public interface WSCallback<Result> {

    /**
     * This method will be invoked upon successful execution of the
     * web-service call. It provides the result of the call.
     *
     * @param result Result returned by the web-service call.
     */
    void onSuccess(Result result);

    /**
     * This method will be invoked upon failure of the web-service call.
     *
     * @param error Error that caused the failure.
     */
    void onFailure(WSError... error);
}
