package com.belrivex.scanner.reporter

import android.content.Context
import app.AppBootstrap
import app.analytics.AnalyticsManager
import app.analytics.EventBuilder
import galnetec.StatsManager

/**
 * Basic app-state events (splash, first-run steps, feedback, periodic basic info), sent through
 * EventBuilder like the other reporters.
 */
class CommonBasicInfoReporter {

    /** Which result page a junk scan ended on. */
    enum class ResultPage { NotShow, ShowNoneJunk }

    companion object {
        /** Makes sure the analytics backend is set up before an event is built. */
        @JvmStatic
        fun prepare() {
            val context = AppBootstrap.getContext() ?: return
            AnalyticsManager.getOrCreate(context)
        }

        /** Basic state: attribution user type and install time, tagged with who reports. */
        private fun basicInfo(context: Context, table: String): EventBuilder {
            prepare()
            val stats = StatsManager.getInstance(context)
            return EventBuilder().setTableName(table)
                .putString("infoc_user_type", stats.readUserType())
                .putLong("infoc_install_time", stats.getInstallTime())
        }

        /** Periodic report from a background task; name is the task's host. */
        @JvmStatic
        fun report(context: Context, name: String): Boolean {
            return basicInfo(context, "tn_infoc_basic_info").putString("infoc_host", name).send()
        }

        /** Report for an entry the user opened from a notification (source [from]). */
        @JvmStatic
        fun sendInfo(context: Context, from: Int): Boolean {
            return basicInfo(context, "tn_infoc_basic_info").putInt("infoc_source", from).send()
        }

        @JvmStatic
        fun reportSplashShow(source: Int, startUpForAd: Boolean): Boolean {
            prepare()
            return EventBuilder().setTableName("tn_infoc_splash_show")
                .putInt("infoc_source", source)
                .putBoolean("infoc_ad", startUpForAd)
                .send()
        }

        /** First-run progress: 1 welcome shown, 2 start tapped. */
        @JvmStatic
        fun reportStep(step: Int): Boolean {
            prepare()
            return EventBuilder().setTableName("tn_infoc_guide_step").putInt("infoc_step", step).send()
        }

        @JvmStatic
        fun reportRefresh(count: Int): Boolean {
            prepare()
            return EventBuilder().setTableName("tn_infoc_review_refresh").putInt("infoc_count", count).send()
        }

        /** Sends the user's feedback; true when it was handed to the analytics backend. */
        @JvmStatic
        fun reportFeedback(suggest: String, contact: String): Boolean {
            prepare()
            return EventBuilder().setTableName("tn_infoc_feedback")
                .putString("infoc_suggest", suggest)
                .putString("infoc_contact", contact)
                .send()
        }
    }
}
