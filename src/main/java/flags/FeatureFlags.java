package flags;

/**
 * Build flags. This build is a release build; a debug build flips RELEASE.
 */
public final class FeatureFlags {
    public static final boolean RELEASE = true;

    private FeatureFlags() {
    }

    public static boolean isReleaseBuild() {
        return RELEASE;
    }
}
