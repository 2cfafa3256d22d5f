/*
 * Builds the about screen in code as a horizontally centered column. It shows a title, then the
 * app's icon and label read from its application info, then a version line filled from
 * AppVersionInfo.
 */
package com.belrivex.scanner.uimodules.settingui

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.launcher.AppVersionInfo
import com.belrivex.scanner.R
import com.belrivex.scanner.basecmp.AppCustomActivity

/** About: the app's icon, name and version. */
class SecurityAboutUsActivity : AppCustomActivity() {

    lateinit var nameView: TextView
    lateinit var versionView: TextView

    /**
     * Runs at construction, before onCreate, so the status bar setup comes before the layout.
     */
    init {
        screenConfig().setTranslucentStatus(true).setLightStatusBar(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 16 dp padding in pixels, for example 32 px at density 2.0.
        val pad = (16 * resources.displayMetrics.density).toInt()
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        // Centers each child horizontally within the vertical column.
        root.gravity = Gravity.CENTER_HORIZONTAL
        root.setPadding(pad, pad, pad, pad)
        val title = TextView(this)
        title.text = getString(R.string.screens_about_title)
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        root.addView(title)
        adapterTitleBar(title)
        val icon = ImageView(this)
        icon.setImageDrawable(applicationInfo.loadIcon(packageManager))
        root.addView(icon)
        nameView = TextView(this)
        nameView.text = applicationInfo.loadLabel(packageManager)
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        root.addView(nameView)
        versionView = TextView(this)
        // The version name fills the string's format argument.
        versionView.text = getString(R.string.screens_about_version, AppVersionInfo(this).getVersionName())
        root.addView(versionView)
        setContentView(root)
    }
}
