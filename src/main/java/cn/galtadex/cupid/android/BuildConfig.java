package cn.galtadex.cupid.android;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
