package com.belrivex.scanner.uimodules.splash

import android.os.Bundle
import android.widget.FrameLayout
import com.belrivex.scanner.R
import com.belrivex.scanner.basecmp.AppCustomActivity
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import galnetec.StatsManager

/**
 * The launcher screen. It hosts the splash ([SplashFragment]: consent, open ad, progress, then the
 * main screen or the asked function), or on first run, while the user has not agreed yet (no
 * agree time in [StatsManager]), the welcome screen [SplashFragment2]. The launch extras of the
 * intent ("eJbKLaTMf" source, "NOHP7" function id) reach the fragment's arguments.
 */
class AppStartupActivity : AppCustomActivity() {

    init {
        configure().setTranslucentStatus(true).setLightStatusBar(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.ty })
        if (savedInstanceState != null) {
            return
        }
        if (StatsManager.getInstance(this).readAgreeTime() > 0L) {
            val source = intent.getIntExtra("eJbKLaTMf", GlobalDefine.FromSource.Desktop.value)
            showFragment(SplashFragment.newInstance(source))
        } else {
            showFragment(SplashFragment2.newInstance())
        }
    }
}
