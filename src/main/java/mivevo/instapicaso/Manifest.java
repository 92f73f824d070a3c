/*
 * Holds a permission name as a string constant for use in code.
 */
package mivevo.instapicaso;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.example.collage.permission.C2D_MESSAGE";
    }
}
