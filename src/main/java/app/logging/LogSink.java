package app.logging;

/** Where {@link app.log.Logger2} hands every message. */
public interface LogSink {
	void error(String msg, Throwable tr);

	void debug(String msg);

	void logOnce(String msg, Throwable tr);

	void info(String msg);
}
