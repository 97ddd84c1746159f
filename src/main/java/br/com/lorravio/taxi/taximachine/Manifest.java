/*
 * Declares this package's custom C2D_MESSAGE permission name as a constant.
 */
package br.com.lorravio.taxi.taximachine;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "br.com.lorravio.taxi.taximachine.permission.C2D_MESSAGE";
    }
}
