package com.callalin.arose.korgoogle;

public final class Manifest {

    public static final class permission {
        /**
         * Permission name that the push receiver uses. It must match the manifest declaration.
         */
        public static final String C2D_MESSAGE = "com.callalin.arose.korgoogle.permission.C2D_MESSAGE";
    }
}
