package util;

/** Text hook of the log calls; the texts given to it are plain and come back as they are. */
public final class Strings {
    private Strings() {
    }

    public static String resolve(String text) {
        return text;
    }
}
