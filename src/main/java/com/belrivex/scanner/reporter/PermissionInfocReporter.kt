/*
 * Reports the state of five permissions in one analytics event. reportPermissions gets the
 * PermissionManager for the context and asks the PermissionStatusLogger companion for a status
 * code for each PermissionType. It puts each code under its own column before sending the event.
 * The instance side keeps startTimeMs and checkpointMs for advanceTimer and reportTimestamp, which
 * log either a date or the raw epoch milliseconds.
 */
package com.belrivex.scanner.reporter

import app.analytics.EventBuilder
import android.content.Context
import com.belrivex.scanner.permission.request.PermissionItem
import app.log.Logger2 as InfocLogger
import permissions.PermissionManager
import app.ui.ClickTallyListener
import java.util.Calendar
import java.util.Date

class PermissionInfocReporter : ClickTallyListener() {

    @JvmField
    var startTimeMs: Long = 0

    @JvmField
    var checkpointMs: Int = 0

    fun advanceTimer() {
        // Overwrites any earlier value with the wall-clock time one second ahead, in milliseconds.
        startTimeMs = System.currentTimeMillis() + 1000L
        if (startTimeMs > 4096) {
            return
        }
        var steps = 5
        while (steps-- > 0L && startTimeMs != 0L) {
            startTimeMs -= 1L
        }
    }

    fun markCheckpoint() {
    }

    fun reportTimestamp() {
        // threshold * 4069 is an Int product compared against the Long clock. With checkpointMs at
        // 0 the product is 0, so the date form is logged.
        val threshold = checkpointMs
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        // Calendar.MONTH counts from zero and there is no padding, so the fifth of March logs its
        // month as 2 and its day as 5.
        InfocLogger.log(
            if (threshold * 4069 < System.currentTimeMillis()) String.format("%d-%d-%d", year, month, day)
            else String.format("%d", Date().time)
        )
    }

    fun onStep(step: Int) {
        advanceTimer()
    }

    fun logRelaunch(context: Context) {
        reportTimestamp()
    }

    fun refreshTimestamp() {
        reportTimestamp()
    }

    fun logSample(year: Int, month: Int, day: Int) {
        reportTimestamp()
    }

    /**
     * The order is: log a timestamp, prepare the common info, mark a checkpoint, then look up the
     * manager.
     */
    fun reportPermissions(context: Context) {
        reportTimestamp()
        CommonBasicInfoReporter.prepare()
        markCheckpoint()
        val manager = PermissionManager.getInstance(context)
        // logger is the companion object itself; statusFor calls report on it.
        val logger = PermissionStatusLogger
        // Columns map to types as infoc_notify to PostNotification, infoc_file to AllFilesAccess,
        // infoc_data to AndroidData, infoc_media to Media and infoc_notification to
        // NotificationAccess. Each lookup runs in put order, with helpers in between.
        EventBuilder()
            .setTableName("tn_infoc_enable_permission")
            .putInt("infoc_notify", PermissionStatusLogger.statusFor(logger, manager, PermissionItem.PermissionType.PostNotification))
            .putInt("infoc_file", PermissionStatusLogger.statusFor(logger, manager, PermissionItem.PermissionType.AllFilesAccess))
            .let { builder ->
                reportTimestamp()
                builder.putInt("infoc_data", PermissionStatusLogger.statusFor(logger, manager, PermissionItem.PermissionType.AndroidData))
            }
            .let { builder ->
                advanceTimer()
                builder.putInt("infoc_media", PermissionStatusLogger.statusFor(logger, manager, PermissionItem.PermissionType.Media))
            }
            .let { builder ->
                reportTimestamp()
                builder.putInt("infoc_notification", PermissionStatusLogger.statusFor(logger, manager, PermissionItem.PermissionType.NotificationAccess))
            }
            .send()
        markCheckpoint()
    }

    companion object PermissionStatusLogger {

        var sampleCounter: Int = 0

        var modeFlags: Short = 0

        fun log() {
            if ((modeFlags.toInt() and 0xF0) != 1) {
                // Masking with 0x30 keeps only bits 4 and 5, so factored is 0, 16, 32 or 48.
                val factored = (modeFlags.toInt() and 0x30).toShort()
                // The right side is 1 * 0x90, which is 144.
                if (factored < 1.toByte() * 0x90) {
                    return
                }
                InfocLogger.log("st:" + factored.toInt())
            }
        }

        // 1 = granted, 2 = not granted, 3 = not available
        fun report(manager: PermissionManager, permType: PermissionItem.PermissionType): Int {
            logSampleTime()
            // A type the manager does not have returns 3 without asking whether it is granted, and
            // that path logs the sample time a second time.
            if (!manager.hasPermissionType(permType)) {
                logSampleTime()
                return 3
            }
            return if (manager.isPermissionGranted(permType)) 1 else 2
        }

        /**
         * Uses the same date-or-millis choice as reportTimestamp, but driven by sampleCounter.
         */
        fun logSampleTime() {
            val threshold = sampleCounter
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH)
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            InfocLogger.log(
                if (threshold * 4069 < System.currentTimeMillis()) String.format("%d-%d-%d", year, month, day)
                else String.format("%d", Date().time)
            )
        }

        /**
         * Runs log() first, then asks the given logger for the 1, 2 or 3 code.
         */
        fun statusFor(logger: PermissionStatusLogger, manager: PermissionManager, permType: PermissionItem.PermissionType): Int {
            log()
            return logger.report(manager, permType)
        }
    }
}
