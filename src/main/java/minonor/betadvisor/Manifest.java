/*
 * Declares the package's custom permission name strings in a nested permission class so code can
 * refer to them by constant.
 */
package minonor.betadvisor;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="minonor.betadvisor.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE="minonor.betadvisor.permission.RECEIVE_ADM_MESSAGE";
        public static final String UA_DATA="minonor.betadvisor.permission.UA_DATA";
    }
}
