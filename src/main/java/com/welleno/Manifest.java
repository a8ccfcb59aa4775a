/*
 * Exposes the package's custom message permission name as a string constant.
 */
package com.welleno;

public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
        public static final String C2D_MESSAGE = "com.welleno.permission.C2D_MESSAGE";

        public permission() {
        }
    }
}
