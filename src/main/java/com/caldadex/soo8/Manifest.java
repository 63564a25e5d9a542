/*
 * Holds the Android camera permission name as a nested String constant.
 */
package com.caldadex.soo8;

public final class Manifest { 
    
    public static final class permission {
        public static final String CAMERA="android.permission.CAMERA";
    }
}
