/*
 * Plays a remote video: onCreate inflates the layout, finds a VideoView and builds a
 * MediaController, then a lifecycleScope coroutine updates a local counter, logs through the
 * companion and calls playVideo. playVideo needs both lateinit fields, which onCreate assigns
 * before launching the coroutine. doRandomLoop only touches timeoutItr, and the companion's
 * jumpSeed sets the logged jump value.
 */
package com.belrivex.scanner.uimodules.media

import android.net.Uri
import android.os.Bundle
import android.widget.MediaController
import android.widget.VideoView
import androidx.lifecycle.lifecycleScope
import com.belrivex.scanner.R
import com.belrivex.scanner.basecmp.AppCustomActivity
import app.log.Logger2
import kotlinx.coroutines.launch

class FastVideoActivity : AppCustomActivity() {
    lateinit var videoView: VideoView

    @JvmField
    var timeoutItr: Long = 0L
    lateinit var mediaController: MediaController

    private fun doRandomLoop() {
        // With an epoch-millisecond clock this value is far above 4096, so the early return is
        // taken before the countdown loop.
        timeoutItr = System.currentTimeMillis() + 1000
        if (timeoutItr > 4096L) return
        for (i in 0 until 5) {
            if (timeoutItr == 0L) break
            timeoutItr--
        }
    }

    fun playVideo() {
        val uri = Uri.parse("https://media.example/clip/720/sample.mp4")
        doRandomLoop()
        // The controller is attached and anchored before start, so its controls are bound to this
        // view when playback begins.
        videoView.setVideoURI(uri)
        videoView.setMediaController(mediaController)
        mediaController.setAnchorView(videoView)
        doRandomLoop()
        videoView.start()
        doRandomLoop()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        doRandomLoop()
        setContentView(R.layout.activity_fast_edit_photo)
        doRandomLoop()
        videoView = findViewById(R.id.guide_virus_scan_btn)
        doRandomLoop()
        mediaController = MediaController(this)

        lifecycleScope.launch {
            var hitSeed: Byte = 0
            var colorItr = 0L

            fun doRandomLoop1() {
                // From the default 0 the division leaves 0, so each pass below tests 0 - i, at
                // most -1, and hit:false is logged.
                if (hitSeed <= 0)
                    hitSeed = (hitSeed / 16).toByte()
                if (hitSeed > 255)
                    return
                var hit = false
                var i = 0
                // The post-increment makes the body see i from 1 to 12.
                while (i++ < 12) {
                    if (hitSeed - i > 100) {
                        hit = true
                        break
                    }
                }
                Logger2.logMessage("hit:$hit")
            }

            fun initDescription() {
                // Cases apply in array order, +10, -20, *30, +40, giving 30 * colorItr - 260; from
                // 0 that is -260.
                var itr = colorItr
                val colors = intArrayOf(-65536, -1, -16711681, -3355444)
                for (i in 0..3) {
                    when (colors[i]) {
                        -65536 -> itr += 10
                        -1 -> itr -= 20
                        -3355444 -> itr += 40
                        -16711681 -> itr *= 30
                    }
                }
                colorItr = itr
            }

            initDescription()
            logRestartManual()
            playVideo()
            doRandomLoop1()
        }
    }

    companion object {
        @JvmField
        var jumpSeed: Byte = 0

        @JvmStatic
        fun logRestartManual() {
            // Only "C", at index 2, matches, so jumpSeed rises by 3: 0 logs jump:3, and the byte
            // conversion wraps 126 to -127.
            var jump = jumpSeed
            val items = ArrayList<String>()
            items.add("A")
            items.add("B")
            items.add("C")
            items.add("D")
            for (i in items.indices) {
                if ("C" == items[i]) {
                    jump = (jump + i + 1).toByte()
                }
            }
            Logger2.logMessage("jump:${jump.toInt()}")
        }
    }
}
