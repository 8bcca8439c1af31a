package com.vallelia.cms;

/**
 * Custom Manifest class to hold permission string values used by the app.
 */
public final class Manifest {
    /**
     * Same shape as android.Manifest.permission, so callers write Manifest.permission.C2D_MESSAGE.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "com.vallelia.cms.permission.C2D_MESSAGE";
    }
}
