/*
 * Declares two custom permission names as string constants, grouped under a nested permission
 * class for lookup.
 */
package com.fennorio.minidogfight;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.fennorio.minidogfight.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE="com.fennorio.minidogfight.permission.RECEIVE_ADM_MESSAGE";
    }
}
