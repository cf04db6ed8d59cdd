/*
 * Declares a permission name as a string constant for other code.
 */
package com.example.kaslbs;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
    }
}
