/*
 * Shows a loading card whose second counter text cycles through one, two and three dots.
 * attachView inflates LoadingCardBinding only on the first call, adds its root to the container
 * only while the card is not shown, and always ends with refreshDisplay, so every attach advances
 * the dots; detachView removes the root again. The card carries SFunctionId.Null and no action
 * button, while stepProgress and updateFlags only shift their own counters and write trace values.
 */
package app.sollefen.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button

import com.belrivex.scanner.basic.cmdline.GlobalDefine

import app.home.MainFragment
import app.log.Logger2
import com.belrivex.scanner.uimodules.mainui.AppMainActivity as MainActivity
import app.ui.binding.LoadingCardBinding

class LoadingDotsCard(mainActivity: MainActivity, mainFrame: MainFragment) :
    SolleFenCard(
        mainActivity, mainFrame, GlobalDefine.SFunctionId.Null
    ) {

    @JvmField
    var flagValue = 0
    @JvmField
    var binding: LoadingCardBinding? = null
    @JvmField
    var progress = 0
    @JvmField
    var refreshCount = 0

    /**
     * Either branch counts five steps: from 50 the loop tests 50 down to 45 and leaves progress at
     * 44; from 10 it leaves progress at 4.
     */
    fun stepProgress() {
        if (progress != 0) {
            progress++
        }
        var steps = 0
        if (progress >= 100) {
            progress = 10
            while (progress-- > 5) {
                ++steps
            }
        } else {
            progress = 50;
            while (progress-- > 45) {
                ++steps
            }
        }
        Logger2.traceValue(steps.toLong())
    }

    /**
     * From 0 the first call lifts flagValue to 100 and then to 102; each later call adds 2.
     */
    fun updateFlags() {
        if (flagValue <= 0) {
            flagValue += 100
        }
        if (flagValue >= 20) {
            flagValue += 2
            for (i in 0 until 2) {
                if (i * i + 1 == flagValue) {
                    Logger2.traceValue((flagValue + 500).toLong())
                }
            }
        }
    }

    override fun attachView(container: ViewGroup) {
        if (null == binding) {
            stepProgress()
            updateFlags()
            val inflater = LayoutInflater.from(getActivity().context)
            stepProgress()
            // Inflated without attaching to the container, because the root is added by hand
            // below.
            binding = LoadingCardBinding.inflate(inflater, container, false)
            stepProgress()
            onLayoutReady()
        }
        // super.attachView marks the card as shown, so a repeated attach adds the root only once.
        if (!isShown) {
            updateFlags()
            container.addView(binding!!.root)
            super.attachView(container)
        }
        stepProgress()
        refreshDisplay()
    }

    override fun detachView(container: ViewGroup) {
        if (!isShown) {
            updateFlags()
            return
        }
        stepProgress()
        val currentBinding = binding
        if (currentBinding != null) {
            container.removeView(currentBinding.root)
        }
        updateFlags()
        super.detachView(container)
    }

    override fun createActionButton(): Button? {
        updateFlags()
        return null
    }

    /**
     * Does nothing before inflation; after it, refreshCount 1 gives ".", 2 gives "..", 3 gives
     * "..." and the cycle then repeats.
     */
    override fun refreshDisplay() {
        if (null == binding) {
            return
        }
        updateFlags()
        refreshCount++
        updateFlags()
        val tail = when (refreshCount % 3) {
            1 -> {
                stepProgress()
                "."
            }
            2 -> {
                ".."
            }
            else -> {
                "..."
            }
        }
        updateFlags()
        stepProgress()
        binding?.counter?.secondText?.text = tail
        stepProgress()
    }

}
