package app.logging;

/** Switches the debug sink on; release builds leave it off. */
public final class LogFlags {
	public static boolean enabled = false;

	private LogFlags() {
	}
}
