/*
 * Requests user consent through the Google User Messaging Platform and suspends the caller until
 * one outcome is recorded. requestConsent schedules a timeout task, asks UMP for a consent info
 * update, then joins a Job. The timeout task, the update failure handler and the success path each
 * write a ConsentResult into a shared Ref.ObjectRef and complete that Job. The success path runs
 * through ConsentUpdateListener and may load and show the consent form. The success and failure
 * handlers first ask the scheduler to cancel the timeout task, and several private helpers compute
 * values and write them to DebugLog.
 */
package ads.boot

import app.log.DebugLog

import android.app.Activity
import android.graphics.Point
import app.concurrent.TaskScheduler2
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Random
import java.util.Vector
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

/**
 * The activity supplies the application context for UMP and hosts the consent form. If it is
 * finishing or destroyed when the update succeeds, the request ends without showing a form.
 */
class ConsentManager(mActivity: Activity) {
    private var activity = mActivity
    private val scheduler: TaskScheduler2
    /**
     * This is false by default, so logPoints returns at once unless a caller sets it.
     */
    var enabled = false
    /**
     * The status is information.consentStatus once the form step finishes. On timeout, activity
     * shutdown or update failure it stays 0, with errorMessage saying why.
     */
    data class ConsentResult(val status:Int, val errorCode:Int?=null, val errorMessage:String?=null){
    private  var randomValue: Int = 0

        /**
         * randomValue falls in 10..29, and product ends as i*randomValue for the largest i in 0..4
         * where i+1 divides it. For example, 12 gives i=3 and logs 36, while 11 only matches i=0,
         * so product stays 0 and 100 is logged.
         */
        private fun logRandomValue() {
            randomValue = Random().nextInt(20)
            randomValue += 10

            var product = 0
            for (i in 0..4) {
                if (randomValue % (i + 1) == 0) {
                    product = i * randomValue
                }
            }

            val valueToPrintToConsole = if (product > 0) product else 100
            DebugLog.Logger2.logValue(valueToPrintToConsole)
        }
        /**
         * Every call also runs logRandomValue, so formatting a result writes a random number to
         * DebugLog.
         */
        override fun toString(): String {
            logRandomValue()
            return "status=$status,errorCode=$errorCode,errorMessage=$errorMessage"
        }

    }
    companion object {
        private val TAG: String
        /**
         * This is called from the requestConsentInfoUpdate failure callback. It records status 0
         * with the FormError's message but no error code, then completes the job so requestConsent
         * resumes.
         */
        private fun onConsentFormDismissed(
            manager: ConsentManager,
            runnable: TaskScheduler2.Task,
            result: Ref.ObjectRef<ConsentResult>,
            job: CompletableJob,
            e: FormError
        ) {
            manager.scheduler.cancel(runnable)
            logDateInfo()
            logDateInfo()
            val errMsg = e.message
            result.element = ConsentResult(
                status = 0,
                errorCode = null,
                errorMessage = errMsg
            )

            job.complete()
            logDateInfo()

        }

        // Accessor for the scheduler that also runs the collection logging.
        private fun getScheduler(manager: ConsentManager): TaskScheduler2 {
            logCollections()
            return manager.scheduler
        }
        private var tickCount: Long = 0

        // Accessor for the tag that also runs the date logging.
        private fun getTag(): String {
            logDateInfo()
            return TAG
        }

        /**
         * This runs when loadAndShowConsentFormIfRequired reports back. The status is read from
         * information after the form step, and a null error leaves errorCode and errorMessage
         * null.
         */
        private fun handleFormResult(result: Ref.ObjectRef<ConsentResult>,information: ConsentInformation,job: CompletableJob,e:FormError?){
            logDateInfo()
            val errCode = e?.errorCode
            val errMsg = e?.message
            result.element = ConsentResult(
                status = information.consentStatus,
                errorCode = errCode,
                errorMessage = errMsg
            )

            logCollections()
            job.complete()

        }

        /**
         * This runs when the consent info update succeeds, after the timeout task has been asked
         * to stop.
         */
        private fun onConsentInfoUpdated(manager: ConsentManager,runnable: TaskScheduler2.Task,information: ConsentInformation,job: CompletableJob,result:Ref.ObjectRef<ConsentResult>) {

            manager.scheduler.cancel(runnable)

            "requestConsentInfoUpdate success, status: ${information.consentStatus}, canRequest: ${information.canRequestAds()}, jobIsCompleted=${job.isCompleted}"
            // If the timeout task already completed the job, returning keeps its "timeout" result
            // and no form is shown.
            if (job.isCompleted) {
                return
            }
            logWidth()
            // A form cannot be shown on a finishing or destroyed activity, so the request ends
            // here with status 0.
            if (manager.activity.isDestroyed || manager.activity.isFinishing) {
                logWidth()
                val msg = "activity destroyed"
                result.element = ConsentResult(
                    status = 0,
                    errorCode = null,
                    errorMessage = msg
                )
                logWidth()
                job.complete()
            } else {
                logDateInfo()
                // The job is not completed on this path. requestConsent stays suspended in join
                // until this callback runs handleFormResult.
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(manager.activity) { e ->
                    handleFormResult(result,information,job,e)
                }
            }
            logDateInfo()

        }
        private var levelLimit: Short = 0
        private var threshold = 0

        init {
            logDateInfo()
            TAG = ConsentManager::class.java.simpleName
        }


        /**
         * The map is {0:0, 1:10, 2:20}. With threshold at 0, keys 1 and 2 satisfy key % 3 > 0, so
         * the current time is logged twice in 12-hour "hh" format.
         */
        private fun logCollections() {
            val current = threshold
            val integers: Array<Int> = arrayOf(1, 2, 3)
            val list = ArrayList(integers.asList())
            val map = HashMap<Int, Int>()
            for (i in list.indices) {
                map[i] = i * 10
            }

            val now = Date()
            val sdf: DateFormat = SimpleDateFormat("yyyy-MM-dd :hh:mm:ss")
            for (key in map.keys) {
                if (key % 3 > current) {
                    val time = sdf.format(now)
                    DebugLog.Logger2.logMessage("time:$time")
                }
            }

        }

        /**
         * This is a public entry point, so ConsentUpdateListener, which lives outside this class,
         * can reach the private onConsentInfoUpdated.
         */
        fun onConsentUpdate(manager: ConsentManager,runnable: TaskScheduler2.Task,information: ConsentInformation,job: CompletableJob,result: Ref.ObjectRef<ConsentResult>) {
            onConsentInfoUpdated(manager,runnable,information,job,result)
        }

        private fun logDateInfo() {
            val calendar: Calendar? = Calendar.getInstance()
            val year = calendar!!.get(1)
            // Calendar.MONTH is zero-based, so 1 is added to get the calendar month number.
            val month = calendar.get(Calendar.MONTH) + 1
            val day = calendar.get(Calendar.DAY_OF_MONTH)

            val strTime = String.format("%d-%d-%d", year, month, day)
            val strRet = if (month > levelLimit) "Mac" else "Jhon"
            DebugLog.Logger2.logMessage("strRet:$strRet" + "strTime:$strTime")

        }

        /**
         * The method only runs while tickCount is below 200. tempList holds 65, 66 and 67. With
         * tickCount 0, indices 1 and 2 increment width and index 0 decrements it, so 201 is
         * logged.
         */
        private fun logWidth() {
            if (tickCount / 200L != 0L) return
            val tempList = ArrayList<Int>()
            for (i in 'A'.code until 0x44) {
                tempList.add(i)
            }
            var width = 200L

            for (i in tempList.indices) {
                if (i / (tickCount + 1) != 0L) {
                    width++
                } else {
                    width--
                }
            }
            DebugLog.Logger2.logMessage("width:" + width)


        }
    }

    private fun logPoints() {
        if (!enabled) {
            return
        }
        val pt = Point(500, 500)
        val vectors = Vector<Int>()
        vectors.add(1)
        vectors.add(10)
        vectors.add(100)
        vectors.add(1000)
        vectors.add(10000)

        for (v in vectors) {
            if (v % 1 == 1) {
                pt.x += 1
                pt.y += 1
            } else if (v % 10 == 10) {
                pt.x -= 1
                pt.y -= 1
            }

        }
        DebugLog.Logger2.logMessage("pt.x:${pt.x}, pt.y:${pt.y}")

    }
    init {
        scheduler = TaskScheduler2()
    }



    /**
     * This suspends until exactly one of the timeout, failure or success paths completes the job,
     * then returns whatever that path wrote.
     */
    suspend fun requestConsent(timeoutInMillis: Long): ConsentResult {
        logPoints()

        val builder = ConsentRequestParameters.Builder()
        logPoints()
        val state = builder.setTagForUnderAgeOfConsent(false).build()
        logPoints()
        val result = Ref.ObjectRef<ConsentResult>()
        // A default status-0 result exists before any callback runs.
        result.element = ConsentResult(0)
        logPoints()
        val job = Job()
        logPoints()
        // This is the timeout task, which fires after timeoutInMillis unless a UMP callback
        // cancels it first.
        val runnable = object : TaskScheduler2.Task() {


            private  lateinit var values: HashMap<Int, Int>
            @Synchronized
            private fun sumTallies() {
                values = HashMap()
                var sum = 0
                for (i in 0..3) {
                    values[i] = i * 10
                }

                if (values.isEmpty()) {
                    return
                }
                for (value in values.values) {
                    sum += value
                    if (sum > 100) {
                        break
                    }
                }

                DebugLog.Logger2.logValue(sum)
            }
            // The task cancels itself, records a "timeout" result and completes the job, which
            // releases the join in requestConsent.
            override fun execute() {
                sumTallies()
                getScheduler(this@ConsentManager).cancel(this)
                getTag()
                sumTallies()
                result.element = ConsentResult(status = 0, errorCode = null, errorMessage="timeout")
                job.complete()
                sumTallies()
            }
        }
        logPoints()
        scheduler.schedule(runnable, timeoutInMillis)
        logPoints()
        // The application context is used here, while the activity itself is passed to
        // requestConsentInfoUpdate and the form.
        val information = UserMessagingPlatform.getConsentInformation(activity.applicationContext)
        information.requestConsentInfoUpdate(activity, state, ConsentUpdateListener(
            this,
            runnable,
            information,
            job,
            result
        )) { e ->

            onConsentFormDismissed(
                this,
                runnable,
                result,
                job,
                e
            )

        }
        logPoints()
        // join returns only after some path calls job.complete().
        job.join()
        "startRequestConsent finish result=${result.element}"
        logPoints()
        return result.element
    }
}
