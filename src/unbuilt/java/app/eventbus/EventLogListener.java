/*
 * Receives app events and hands each one that has an app id to the services' task executor as an
 * error-event task. An empty or null app id drops the event and logs a warning when measurement is
 * available.
 */
package app.eventbus;

import android.os.Bundle;
import android.text.TextUtils;

public final class EventLogListener implements EventListener
{

    @Override
    public final void onAppEvent(String appId, String name, Bundle param)
    {
        if (TextUtils.isEmpty(appId))
        {
            // getAppMeasurement may return null, so the warning is skipped without failing when
            // measurement is absent.
            if (AppServices.getAppMeasurement(this.service) != null)
            {
                AppServices.getAppMeasurement(this.service).getLogger().warning().log("AppId not known when logging event", "_err");
            }
            return;
        }
        // The event is always logged under the "_err" name, whatever name was passed in
        this.service.getTaskExecutor().execute(new ErrorEventTask(this, appId, "_err", param));

    }

    public final AppServices service;
    public EventLogListener(AppServices service) {
        this.service = service;
    }
}
