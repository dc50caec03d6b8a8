package jp.selvania.co.iBattery;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
