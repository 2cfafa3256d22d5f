package com.belrivex.scanner.basecmp.component

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.belrivex.scanner.R

/**
 * The shared title bar inside a page layout: a title text and a back icon that finishes the page
 * through [onBack] (the activity's back handling by default).
 */
class CmnTitleComponentHandler(val rootView: View, private val activity: Activity) {

    companion object {
        /** Name of the shared title component. */
        const val CMP_SHARED_TITLE = "cmp_shared_title"
    }

    val titleView: TextView = rootView.findViewById(R.id.title)
    val backView: View? = rootView.findViewById(R.id.eo)

    var onBack: () -> Unit = { activity.onBackPressed() }

    init {
        backView?.setOnClickListener { onBack() }
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    fun setBackVisible(visible: Boolean) {
        backView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setHeight(height: Int) {
        val params = rootView.layoutParams ?: return
        params.height = height
        rootView.layoutParams = params
    }
}
