package intents

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import com.belrivex.scanner.notificationlogic.notificationitem.MainEntryProxyActivity

/**
 * Builds the notification tap intent: it opens MainEntryProxyActivity with the OpenFunction
 * action, the function id ("NOHP7") and the source ("eJbKLaTMf"), which the proxy routes on.
 */
class PendingIntentBuilder(private val context: Context) {
    private var functionId = GlobalDefine.SFunctionId.Null
    private var source = GlobalDefine.FromSource.NotificationEntryPermanent
    private var newTask = true

    fun setFunctionId(functionId: GlobalDefine.SFunctionId): PendingIntentBuilder {
        this.functionId = functionId
        return this
    }

    fun setSource(source: GlobalDefine.FromSource): PendingIntentBuilder {
        this.source = source
        return this
    }

    fun setNewTask(newTask: Boolean): PendingIntentBuilder {
        this.newTask = newTask
        return this
    }

    fun buildIntent(): Intent {
        val intent = Intent(context, MainEntryProxyActivity::class.java)
        intent.putExtra("xpVtyKnQS", GlobalDefine.ActionType.OpenFunction.value)
        intent.putExtra("NOHP7", functionId.value)
        intent.putExtra("eJbKLaTMf", source.value)
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return intent
    }

    /** One request code per function and source, so FLAG_UPDATE_CURRENT keeps their extras apart. */
    fun build(): PendingIntent {
        val requestCode = functionId.value * 100 + source.value
        return PendingIntent.getActivity(
            context, requestCode, buildIntent(),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }
}
