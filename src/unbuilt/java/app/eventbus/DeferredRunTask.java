/*
 * Runs a wrapped task through the shared services object, calling enterSection before runTask and
 * exitSection after it, in that order.
 */
package app.eventbus;

public final class DeferredRunTask implements Runnable {
    @Override
    public final void run() {
        this.service.enterSection();
        this.service.runTask(this.task);
        this.service.exitSection();
    }

    public final AppServices service;
    public final Runnable task;
    public DeferredRunTask(TaskContext taskContext, AppServices service, Runnable task) {
        this.service = service;
        this.task = task;
    }

}
