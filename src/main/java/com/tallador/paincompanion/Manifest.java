/*
 * Holds the package's custom permission names as constants, so code can refer to them without
 * retyping the strings.
 */
package com.tallador.paincompanion;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.tallador.paincompanion.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE = "com.tallador.paincompanion.permission.RECEIVE_ADM_MESSAGE";
    }
}
