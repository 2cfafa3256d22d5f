/*
 * Condition that a worker polls through isCancelled to decide whether to stop.
 */
package app.task;

public interface  Gate {
    boolean check();
}
