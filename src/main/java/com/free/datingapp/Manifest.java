/*
 * Holds one constant: the app's C2D_MESSAGE permission name, as a string.
 */
package com.free.datingapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.free.datingapp.permission.C2D_MESSAGE";
    }
}
