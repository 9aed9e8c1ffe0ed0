/*
 * Enum singleton holding one Tag Manager ContainerHolder for the whole process; setHolder
 * overwrites it, and getHolder returns null until something has been set.
 */
package minonor.betadvisor.util;

import com.google.android.gms.tagmanager.ContainerHolder;

public enum TagManagerContainerStorage {
    INSTANCE;

    public static ContainerHolder getHolder() {
        return INSTANCE.containerHolder;
    }

    public static void setHolder(ContainerHolder containerHolder) {
        INSTANCE.containerHolder = containerHolder;
    }

    private ContainerHolder containerHolder;
}
