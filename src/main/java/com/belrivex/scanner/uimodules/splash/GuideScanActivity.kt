package com.belrivex.scanner.uimodules.splash

import android.os.Bundle
import app.launcher.CallParam
import app.launcher.ToolbarMetrics
import com.belrivex.scanner.basecmp.AppCustomActivity
import com.belrivex.scanner.basic.cmdline.GlobalDefine.FromSource
import com.belrivex.scanner.basic.cmdline.GlobalDefine.SFunctionId

/**
 * The guided first scan, reached from the first run's splash ("IGzbAOf_d2" = "IGzbAOf_d1"): it
 * opens the quick virus scan as a novice-guide launch (no permission flow first) and closes.
 */
class GuideScanActivity : AppCustomActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val param = CallParam(SFunctionId.VirusQuick)
                .setSource(FromSource.NoviceGuide)
                .setCloseSelf(true)
            ToolbarMetrics(this).launch(param)
        }
    }
}
