/*
 * Holds the package's custom permission name as a string constant.
 */
package io.dravilia.repost;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "io.dravilia.repost.plus.permission.C2D_MESSAGE";
    }
}
