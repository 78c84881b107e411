/*
 * Keeps the app's C2D_MESSAGE permission name as a compile-time constant for code to use.
 */
package ts.sipl.robbooker;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "ts.sipl.robbooker.permission.C2D_MESSAGE";
    }
}
