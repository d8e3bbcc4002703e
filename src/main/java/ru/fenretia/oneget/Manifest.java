package ru.fenretia.oneget;

/**
 * Wrapper class for the permission name.
 */
public final class Manifest {
    /**
     * The value must be the package name plus .permission.C2D_MESSAGE.
     */
    public static final class permission {
        /**
         * Permission required to receive messages from Google Cloud Messaging
         */
        public static final String C2D_MESSAGE = "ru.fenretia.oneget.permission.C2D_MESSAGE";
    }
}
