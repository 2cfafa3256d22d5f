/*
 * Keeps a static set, shared by all instances, of each distinct message passed to logOnce or info;
 * a repeated message leaves the set unchanged.
 */
package app.log;

import app.logging.LogFlags;
import app.logging.LogSink;

import java.util.HashSet;
import java.util.Set;

public class DedupLogger implements LogSink{

    /**
     * A plain HashSet that is never cleared, so it grows by one entry per new message; a null
     * message is stored once.
     */
    public static final Set<String> seenMessages;

    @Override
    public void logOnce(String msg, Throwable tr) {
        if (!seenMessages.contains(msg)) {
            seenMessages.add(msg);
        }
    }

    public void log(String msg, Throwable tr) {
        boolean enabled = LogFlags.enabled;
    }

    @Override
    public void info(String msg) {
        logOnce(msg, null);
    }

    @Override
    public void debug(String msg) {
        log(msg,null);
    }

    @Override
    public void error(String msg, Throwable tr) {
        boolean enabled = LogFlags.enabled;
    }
    static {
        seenMessages =new HashSet<>();
    }
}
