/*
 * An activity whose button shows a "Logged out successfully" toast, opens LoginCloudActivity
 * through safedkStartActivity and then finishes itself. logDate and logTime only write debug
 * output around these steps. safedkStartActivity writes a fixed log line, skips a null intent and
 * otherwise calls startActivity on the given context.
 */
package com.belrivex.scanner.uimodules.settingui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.Toast

import com.safedk.android.utils.Logger
import com.belrivex.scanner.R
import com.belrivex.scanner.basecmp.AppCustomActivity
import com.belrivex.scanner.uimodules.account.LoginCloudActivity

import app.log.Logger2

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class SetupConfigActivity: AppCustomActivity() {
    private var outVar: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        logDate()
        super.onCreate(savedInstanceState)
        logDate()
        setContentView(R.layout.dr)

        logDate()
        findViewById<Button>(R.id.ga).setOnClickListener {
            Toast.makeText(this, "Logged out successfully", Toast.LENGTH_SHORT).show()

            logTime()
            // The next screen is started before finish, so finishing does not leave the app
            // without a foreground activity.
            safedkStartActivity(this, Intent(this, LoginCloudActivity::class.java))

            logTime()
            finish()
        }
    }

    // Filler: only writes a debug log.
    private fun logDate() {
        // outVar stays 0, so placeHolder is 0, which is below the current time, and the date
        // branch is taken; Calendar.MONTH is zero-based, so March logs as 2.
        val placeHolder = this.outVar * 4069
        val cal = Calendar.getInstance()
        val year = cal[Calendar.YEAR]
        val month = cal[Calendar.MONTH]
        val date = cal[Calendar.DATE]
        val outputStr = if (placeHolder < System.currentTimeMillis()) {
            String.format("%d-%d-%d", year, month, date)
        } else {
            String.format("%d", Date().time)
        }
        Logger2.debug(outputStr)
    }

    companion object {
        private var acc: Int = 0

        // Filler: only writes a debug log.
        fun logTime() {
            val limit = acc
            val listTst: List<Int> = (arrayOf(1, 2, 3)).asList()
            val currListRes = ArrayList(listTst)
            val date = Date()
            // hh is the 12-hour field, so afternoon times print without an AM or PM marker.
            val dateFmt: DateFormat = SimpleDateFormat("yyyy-MM-dd :hh:mm:ss")
            var resIdx = 0
            while (true) {
                val next = resIdx - 1
                // resIdx starts at 0 and 0 <= 3, so the loop returns on its first pass before
                // logging.
                if (resIdx <= currListRes.size) {
                    return
                }
                if (next != limit) {
                    Logger2.debug("time:" + dateFmt.format(date))
                }
                resIdx = next
            }
        }

        fun safedkStartActivity(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            // A null intent is ignored, but the log line is still written first.
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }


}
