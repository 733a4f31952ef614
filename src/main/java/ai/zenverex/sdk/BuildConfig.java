package ai.zenverex.sdk;

/**
 * Build-time constants for the SDK.
 */
public final class BuildConfig {
    public static final String SDK_VERSION = "202602.2.0.0";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "ai.zenverex.sdk";
}
