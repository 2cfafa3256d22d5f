/*
 * Bridges UMP's consent-info-update success callback to ConsentManager. It holds the manager,
 * timeout task, consent information, job and shared result from one requestConsent call, and
 * forwards them unchanged to ConsentManager.onConsentUpdate.
 */
package ads.boot

import app.concurrent.TaskScheduler2
import com.google.android.ump.ConsentInformation
import kotlin.jvm.internal.Ref
import ads.boot.ConsentManager.ConsentResult
import kotlinx.coroutines.CompletableJob

class ConsentUpdateListener(
    private val owner: ConsentManager,
    private val runnable: TaskScheduler2.Task,
    private val information: ConsentInformation,
    private val job: CompletableJob,
    private val result: Ref.ObjectRef<ConsentResult>,
) : ConsentInformation.OnConsentInfoUpdateSuccessListener {
    override fun onConsentInfoUpdateSuccess() {

        ConsentManager.onConsentUpdate(
            owner,
            runnable,
            information,
            job,
            result,
        )

    }
}
