package app.alive.worker;

import android.content.Context;

import app.concurrent.TaskScheduler;

/**
 * Supplies a task's context, scheduler and name, and runs its work.
 */
public interface TaskHost {
    String getName();

    void execute(Runnable runnable);

    void schedule(Runnable runnable, long delay);

    Context getContext();

    TaskScheduler getScheduler();
}
