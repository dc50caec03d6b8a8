/*
 * Holds the custom C2D_MESSAGE permission name as a constant.
 */
package jp.selvania.co.iBattery;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="jp.selvania.co.iBattery.permission.C2D_MESSAGE";
    }
}
