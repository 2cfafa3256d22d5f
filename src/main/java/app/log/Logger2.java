/*
 * Static front for logging that forwards every call to the one LogSink held in sink, which is a
 * DedupLogger by default. error, debug, errorOnce and info reach the sink method of the same role.
 * Each remaining method turns its single argument into text and hands it to sink.debug.
 */
package app.log;

import app.logging.LogSink;

public class Logger2 {
	/**
	 * Public and reassignable, so replacing it redirects every method here at once.
	 */
	public static LogSink sink = new DedupLogger();

	public static void error(String str, Throwable t) {
		sink.error(str, t);
	}

	public static void debug(String str) {
		sink.debug(str);
	}

	/**
	 * Routed to logOnce, so with the default sink only the first occurrence of a message is
	 * recorded in the shared set.
	 */
	public static void errorOnce(String str, Throwable t) {
		sink.logOnce(str, t);
	}

	public static void info(String str) {
		sink.info(str);
	}

	/* The debug-trace calls of the whole app: one value each, handed to the sink as text. */

	public static void log(Object value) {
		// String.valueOf turns a null argument into the text "null" instead of throwing.
		sink.debug(String.valueOf(value));
	}

	public static void logValue(Object value) {
		sink.debug(String.valueOf(value));
	}

	public static void logMessage(Object value) {
		sink.debug(String.valueOf(value));
	}

	public static void logText(Object value) {
		sink.debug(String.valueOf(value));
	}

	public static void logNumber(Object value) {
		sink.debug(String.valueOf(value));
	}

	public static void logInt(Object value) {
		sink.debug(String.valueOf(value));
	}

	public static void logLong(Object value) {
		sink.debug(String.valueOf(value));
	}

	public static void logCount(Object value) {
		sink.debug(String.valueOf(value));
	}

	public static void logIntValue(Object value) {
		sink.debug(String.valueOf(value));
	}

	public static void logLongValue(Object value) {
		sink.debug(String.valueOf(value));
	}

	public static void traceValue(Object value) {
		sink.debug(String.valueOf(value));
	}

	public static void traceText(Object value) {
		sink.debug(String.valueOf(value));
	}

	/**
	 * Forwards exactly as each method above does.
	 */
	public static void g2t(Object value) {
		sink.debug(String.valueOf(value));
	}

	public static void dc(Object value) {
		sink.debug(String.valueOf(value));
	}

	public static void record(Object value) {
		sink.debug(String.valueOf(value));
	}

	public static void i(Object value) {
		sink.debug(String.valueOf(value));
	}

	public static void d(Object value) {
		sink.debug(String.valueOf(value));
	}

	public static void loggerln(Object value) {
		sink.debug(String.valueOf(value));
	}

	public static void message(Object value) {
		sink.debug(String.valueOf(value));
	}

	public static void value(Object value) {
		sink.debug(String.valueOf(value));
	}

	public static void logi(Object value) {
		sink.debug(String.valueOf(value));
	}

	public static void loggerLog(Object value) {
		sink.debug(String.valueOf(value));
	}

	public static void loggerLogInt(Object value) {
		sink.debug(String.valueOf(value));
	}

	public static void consumeText(Object value) {
		sink.debug(String.valueOf(value));
	}

	/**
	 * With the default sink this text reaches DedupLogger.debug, which, unlike info, does not add
	 * it to the shared set.
	 */
	public static void consumeValue(Object value) {
		sink.debug(String.valueOf(value));
	}
}
