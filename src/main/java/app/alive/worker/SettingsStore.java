package app.alive.worker;

/**
 * Alive task that opens the app's settings store ({@link app.store.SettingsStore}) on the worker's
 * scheduler, so its backend is chosen and loaded before the other tasks read settings.
 */
public class SettingsStore extends BaseTask {
    public SettingsStore(TaskHost host) {
        super(host, SettingsStore.class.getSimpleName());
    }

    @Override
    public void start() {
        runOn(() -> app.store.SettingsStore.getInstance(getContext()));
    }
}
