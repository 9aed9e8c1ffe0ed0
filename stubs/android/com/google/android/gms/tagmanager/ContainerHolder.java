/* Stand-in for Google Tag Manager's container holder (see TagManager). */
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Status;

public class ContainerHolder {

    private final Status status;

    public ContainerHolder(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
