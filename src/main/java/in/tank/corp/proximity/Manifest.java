/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package in.tank.corp.proximity;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "in.tank.corp.proximity.permission.C2D_MESSAGE";
    }

}
