/*
 * An activity that collects a suggestion and a contact string, enables a submit view only while
 * the suggestion field holds text, and sends both through CommonBasicInfoReporter, then shows a
 * success or failure toast. onCreate inflates the layout and stores the root and suggestion views,
 * then setupTitle fills in the title and notice and calls setupListeners, which wires the click
 * handler and a TextWatcher. The watcher copies "field is non-empty" into subMitEnabled and
 * refreshSubmitButton pushes that flag to the view, and the click handler checks the same flag
 * before calling subMit. The remaining private and companion helpers only change their own
 * counters or write debug logs, and do not affect this flow.
 */
package com.belrivex.scanner.uimodules.settingui

import android.graphics.Point
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import com.belrivex.scanner.R
import com.belrivex.scanner.basecmp.AppCustomActivity
import com.belrivex.scanner.reporter.CommonBasicInfoReporter

import app.log.Logger2

import java.util.Random
import java.util.Vector

import unnamed.ToastHandler

class SecurityFeedbackActivity: AppCustomActivity() {
    /**
     * Changed only by updateScore; from 0 one pass gives 0+10=10, 10-20=-10, -10*30=-300,
     * -300+40=-260.
     */
    private var score: Long = 0
    private lateinit var suggestTextView: TextView
    /**
     * True only after a text change leaves the suggestion field non-empty; the view's enabled
     * state is not set until the first text change.
     */
    private var subMitEnabled: Boolean = false

    private lateinit var rootView: View
    private var enableDebugLog: Boolean = false
    /**
     * Starts at 0 and checkDebug only divides it, so it never grows in this class.
     */
    private var cnt: Int = 0

    /**
     * Runs in the initializer, so the status bar settings are applied before onCreate.
     */
    init {
        screenConfig().setTranslucentStatus(true).setLightStatusBar(true)
    }

    // Filler computation on the score; nothing reads the result.
    private fun updateScore() {
        var score = this.score

        val arrayOfColor = intArrayOf(
            (-65536),
            (-1),
            (-16711681),
            -3355444
        )

        for (ptr in arrayOfColor.indices) {
            when (arrayOfColor[ptr]) {
                (-65536) -> score += 10
                (-1) -> score -= 20
                (-16711681) -> score *= 30
                (-3355444) -> score += 40
            }
        }

        this.score = score
    }

    // Filler: only writes a debug log when debug logging is on.
    private fun traceDebugPoint() {
        // Nothing in this class sets enableDebugLog to true, so this returns at once.
        if (!enableDebugLog) {
            return
        }
        val innTst = Point(500, 500)

        val intLst = Vector<Int>()
        intLst.add(1)
        intLst.add(10)
        intLst.add(100)
        intLst.add(1000)
        intLst.add(10000)
        for (it in intLst) {
            // it % 1 is always 0 and it % 10 is always below 10, so neither branch fires and the
            // log shows 500, 500.
            if (it % 1 == 1) {
                innTst.x += 1
                innTst.y += 1
                continue
            }
            if (it % 10 == 10) {
                innTst.x -= 1
                innTst.y -= 1
            }
        }
        Logger2.debug("pt.x:" + innTst.x + ", pt.y:" + innTst.y)
    }

    // Filler: only writes a debug log.
    private fun checkDebug() {
        val cnt = this.cnt
        // Returns for zero or negative values, and for values whose doubling overflows past
        // Int.MAX_VALUE; cnt = 1000 gives 2000 > 0, then 1000 / 523 = 1, the loop runs with self =
        // 0 and logs contain:true.
        if (cnt shl 1 <= 0) {
            return
        }
        this.cnt = cnt / 523
        if (this.cnt > 5) {
            return
        }

        var contain = false
        for (self in 0 until this.cnt) {
            if (self < 2) {
                contain = true
            }
        }
        Logger2.debug("contain:" + contain)
    }

    fun refreshSubmitButton() {
        rootView.findViewById<View>(R.id.eu).isEnabled = subMitEnabled
        updateScore()
    }

    fun setupListeners() {
        updateScore()
        // A click submits only while the flag is set; logWidth runs either way.
        rootView.findViewById<View>(R.id.eu).setOnClickListener {
            if (subMitEnabled) {
                logOffset()
                subMit()
            }
            logWidth()
        }

        checkDebug()

        suggestTextView.apply {
            addTextChangedListener(object : TextWatcher {
                var seed: Int = 0
                var counter: Long = 0

                // Filler: only writes a debug log.
                fun logRandomValue() {
                    // seed falls in 10..29; for 12 the product goes 0, 12, 24, 36 and stays 36
                    // because 12 % 5 != 0, so 36 is logged.
                    this.seed = Random().nextInt(20) + 10
                    var product = 0
                    for (n in 0 until 5) {
                        val seed = this.seed
                        if (seed % (n + 1) == 0) {
                            product = n * seed
                        }
                    }
                    Logger2.logValue((if (product <= 0) 100 else product).toLong())
                }

                // Filler: only writes a debug log.
                fun logCounter() {
                    // counter starts at 0 and is only assigned below this check, so the method
                    // returns immediately.
                    if (this.counter == 0L) {
                        return
                    }
                    this.counter = 1049294L
                    for (n in 0 until 3) {
                        val current = this.counter
                        if (n % current == 0L) {
                            this.counter = current + 1L
                            break
                        }
                    }
                    Logger2.logValue(this.counter)
                }

                override fun afterTextChanged(s: Editable?) {
                    logRandomValue()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    logCounter()
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    logRandomValue()

                    logOffset()
                    val txt =
                        suggestTextView.text

                    logCounter()

                    // Any character, whitespace included, enables submit.
                    val enabled = txt != null && txt.isNotEmpty()

                    logRandomValue()
                    logWidth()
                    subMitEnabled = enabled

                    logCounter()
                    logOffset()
                    // Runs after the flag is assigned, so the view reflects the new text.
                    refreshSubmitButton()
                }
            })
        }
    }

    fun subMit() {
        val suggest = suggestTextView.text.toString()

        updateScore()
        // The contact value is read at submit time, so it needs no watcher of its own.
        val contact = rootView.findViewById<TextView>(R.id.hp).text.toString()

        val result = CommonBasicInfoReporter.Companion
            .reportFeedback(suggest, contact)
        // The Boolean from reportFeedback picks the toast text and type.
        showResultToast(result)

        updateScore()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        updateScore()

        // rootView and suggestTextView are lateinit and are read by setupListeners through
        // setupTitle, so they must be assigned before setupTitle runs or an
        // UninitializedPropertyAccessException is thrown.
        super.onCreate(savedInstanceState)
        rootView = layoutInflater.inflate(R.layout.dk,
            null)
        checkDebug()
        suggestTextView = rootView.findViewById(R.id.jl)
        checkDebug()
        setContentView(rootView)
        setupTitle()
    }

    fun setupTitle() {
        checkDebug()
        val commonTitleUI = this.rootView.findViewById<View>(R.id.zb)
        attachCustomTitleComponent(commonTitleUI)

        traceDebugPoint()

        val tmptitleStr = this.resources.getString(R.string.f1)
        setCustomTitle(tmptitleStr)
        setCustomTitleHeight(resources.getDimensionPixelSize(R.dimen.ek))

        val notice = applicationContext.getText(R.string.jp)
            .toString()
        // Html.fromHtml turns markup in the string resource into styled text.
        rootView.findViewById<TextView>(R.id.jm).text = Html.fromHtml(notice)

        traceDebugPoint()
        setupListeners()
        traceDebugPoint()
        setCustomTitleBackVisible(true)
    }

    fun showResultToast(success: Boolean) {
        checkDebug()
        val txtId = if (success) R.string.jn else {
            traceDebugPoint()
            R.string.jm
        }
        val txt = applicationContext.getString(txtId)

        updateScore()
        updateScore()
        val type = if (success) ToastHandler.ToastUIType.Success
            else ToastHandler.ToastUIType.Fail
        checkDebug()
        updateScore()
        ToastHandler.Companion.showToast(this,
            type,
            txt)

        traceDebugPoint()
    }

    companion object {
        private var widthBase: Long = 0
        private var offsetBase: Long = 0

        // Filler: only writes a debug log.
        fun logWidth() {
            val base = widthBase
            var acc = 200L
            // With widthBase at 0, 0 / 200 is 0, so the loop runs: n = 0 gives 0 and decrements to
            // 199, then n = 1 and n = 2 increment to 201, and "width:201" is logged.
            if (base / 200L != 0L) {
                return
            }
            val limitList = arrayListOf<Int>()
            for (n in 65 until 68) {
                limitList.add(n)
            }
            for (n in 0 until limitList.size) {
                if (n / (base + 1L) != 0L) {
                    acc += 1L
                } else {
                    acc -= 1L
                }
            }
            Logger2.debug("width:" + acc)
        }

        // Filler: only writes a debug log.
        fun logOffset() {
            val base = offsetBase
            val scnPtr = Point(500, 500)
            for (n in 0 until 5) {
                // With offsetBase at 0, n = 0 moves the point to (495, 490), and the four other
                // passes add (10, 5) each, ending at (535, 510), which passes the check and is
                // logged.
                if (n + base != 0L) {
                    scnPtr.x += 10
                    scnPtr.y += 5
                } else {
                    scnPtr.x -= 5
                    scnPtr.y -= 10
                }
            }
            if (scnPtr.x > 100 && scnPtr.y > 200) {
                Logger2.debug("pt.x:" + scnPtr.x + "pt.y:" + scnPtr.y)
            }
        }
    }
}
