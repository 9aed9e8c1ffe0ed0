/*
 * Stand-in for Google Tag Manager (com.google.android.gms:play-services-tagmanager), which no registry here serves.
 * It keeps the data layer in memory and loads the default container from the app's raw resource.
 */
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.io.InputStream;

public class TagManager {

    private static TagManager instance;

    private final Context context;
    private final DataLayer dataLayer = new DataLayer();

    private TagManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager(context);
        }
        return instance;
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }

    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        boolean loaded;
        try {
            InputStream in = context.getResources().openRawResource(defaultContainerResourceId);
            in.close();
            loaded = containerId != null;
        } catch (IOException | Resources.NotFoundException e) {
            loaded = false;
        }
        return new PendingResult<>(new ContainerHolder(new Status(loaded)));
    }
}
