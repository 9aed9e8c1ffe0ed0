/* Stand-in for Google Play services' pending result (see TagManager): the result is ready when it is made. */
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<R> callback, long time, TimeUnit unit) {
        callback.onResult(result);
    }
}
