/*
 * Holds the app's custom permission names as string constants in a nested permission class, so
 * code can refer to them by name.
 */
package com.valnenix.homeschool;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.valnenix.homeschool.permission.C2D_MESSAGE";
        public static final java.lang.String JPUSH_MESSAGE = "com.valnenix.homeschool.permission.JPUSH_MESSAGE";
        public static final java.lang.String MIPUSH_RECEIVE = "com.valnenix.homeschool.permission.MIPUSH_RECEIVE";
    }
}
