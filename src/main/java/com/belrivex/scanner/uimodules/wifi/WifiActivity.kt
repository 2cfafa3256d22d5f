package com.belrivex.scanner.uimodules.wifi

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.card.ResultData
import app.ui.binding.FragmentHostBinding
import com.belrivex.scanner.R
import com.belrivex.scanner.basecmp.BaseCleanActivity
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import guide.ResultFragment

/**
 * Wi-Fi security check: the Wi-Fi state page first, the check once Wi-Fi is connected, then the
 * result page with the score of the check.
 */
class WifiActivity : BaseCleanActivity() {
    private lateinit var binding: FragmentHostBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FragmentHostBinding.inflate(layoutInflater)
        setContentView(binding.root)
        bindTitleBar(binding.commonTitleLayout)
        showBackButton(true)
        setTitleText(getString(R.string.wifi_title))
        showFragment(withLaunchArguments(WifiStatusFragment()))
    }

    /** The launch extras (function id, source) go to the fragment, which reads its arguments. */
    private fun withLaunchArguments(fragment: Fragment): Fragment {
        fragment.arguments = intent.extras
        return fragment
    }

    fun onWifiConnected() {
        showFragment(withLaunchArguments(WifiScanFragment()))
    }

    /** level: the number of risks the check found. */
    fun reportResult(scanState: Int, level: Int) {
        val score = (100 - level * RISK_PENALTY).coerceAtLeast(0)
        val title = if (level == 0) getString(R.string.wifi_result_safe)
        else getString(R.string.wifi_result_risk, level)
        val content = getString(R.string.wifi_result_score, score)
        val data = ResultData(
            GlobalDefine.SFunctionId.WifiSecurity.value, title, content, title, content,
            isClean = level == 0, resultOfAction = scanState
        )
        showFragment(ResultFragment.create().withData(data))
    }

    companion object {
        /** Points a found risk takes off the score of 100. */
        const val RISK_PENALTY = 30
    }
}
