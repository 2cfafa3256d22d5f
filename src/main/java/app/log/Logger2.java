package app.log;

import app.logging.LogSink;

public class Logger2 {
	/**
	 * Every static method forwards here; reassigning it redirects all later calls.
	 */
	public static LogSink sink = new DedupLogger();

	public static void error(String str, Throwable t) {
		sink.error(str, t);
	}

	public static void debug(String str) {
		sink.debug(str);
	}

	public static void errorOnce(String str, Throwable t) {
		sink.logOnce(str, t);
	}

	public static void info(String str) {
		sink.info(str);
	}
}
