/*
 * Holds the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package king.slot88.club;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="king.slot88.club.permission.C2D_MESSAGE";
    }
}
