package flags;

/**
 * Build flags. This is a development build: the crash handler and the hidden channel page are on
 * and emulator detection is off; a release build sets RELEASE.
 */
public final class FeatureFlags {
    public static final boolean RELEASE = false;

    private FeatureFlags() {
    }

    public static boolean isReleaseBuild() {
        return RELEASE;
    }
}
