package app.log;

/**
 * The name under which many callers reach {@link Logger2}, the app's static debug log, also as
 * {@code DebugLog.Logger2}.
 */
public class DebugLog extends app.log.Logger2 {
	public static class Logger2 extends app.log.Logger2 {
	}
}
