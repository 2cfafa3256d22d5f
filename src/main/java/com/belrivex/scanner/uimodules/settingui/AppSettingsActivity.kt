/*
 * Builds the settings screen in code: a title row above a list that fills the remaining height,
 * with its rows supplied by RecommendAdapter.
 */
package com.belrivex.scanner.uimodules.settingui

import android.os.Bundle
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import app.recommend.RecommendAdapter
import com.belrivex.scanner.R
import com.belrivex.scanner.basecmp.AppCustomActivity

/** Settings: the reminders the app may show, each switched on or off. */
class AppSettingsActivity : AppCustomActivity() {

    lateinit var listView: ListView

    /**
     * Runs at construction, so the status bar options are set before onCreate.
     */
    init {
        screenConfig().setTranslucentStatus(true).setLightStatusBar(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 16 dp in pixels, so density 3.0 gives 48 px.
        val pad = (16 * resources.displayMetrics.density).toInt()
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        val title = TextView(this)
        title.text = getString(R.string.screens_settings_title)
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        title.setPadding(pad, pad, pad, pad)
        root.addView(title)
        adapterTitleBar(title)
        listView = ListView(this)
        listView.adapter = RecommendAdapter(this)
        // A height of 0 with weight 1 lets the list take all the height left under the title.
        root.addView(listView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)
    }
}
