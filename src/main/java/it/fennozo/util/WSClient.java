package it.fennozo.util;

import android.content.Context;

/**
 * Wrapper for web-service client facilities.
 */
public abstract class WSClient {

    protected Context context;

    public WSClient(Context context) {
        this.context = context;
    }
}
