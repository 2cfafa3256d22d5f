/*
 * Shows a recommendation page on a scan result screen. onCreateView inflates the binding, fills
 * the title and content from the ResultData given to withConfig, and builds a GuideController over
 * the card list. loadRecommend then reports the page once per fragment, plays the animation and
 * tells the controller whether the ad container is visible. onResume calls loadNativeAd, which
 * inflates a native ad into bodyLayout and shows it when one comes back; onDestroyView releases
 * that ad and clears adStarted so the next view can try again. withConfig has to run before the
 * view is created, because config is read during onCreateView.
 */
package guide

import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import app.card.ResultData
import app.scan.ResultPageReporter
import app.ui.binding.FragmentRecommendBinding
import com.belrivex.scanner.R
import com.belrivex.scanner.basecmp.ScanResultFragment
import ads.AdLoader
import app.log.Logger2 as DebugTrace
import java.util.Vector

class RecommendFragment : ScanResultFragment() {

    private var count: MutableMap<Int, Int> =
        mutableMapOf()

    private lateinit var binding: FragmentRecommendBinding
    /**
     * Holds the ad inflated for the current view. It is released and cleared in onDestroyView.
     */
    private var nativeAd: AdLoader.InflatedAd? = null
    private var requested: Boolean = false
    private var adStarted = false
    /**
     * Raised by update(): only the first list entry there matches, so each call adds 10. After
     * onCreateView's four calls (two direct, one in bindViews, one in loadRecommend) it is 40.
     */
    private var colorScore = 0L
    private lateinit var recommendUi: GuideController
    /**
     * Stays a default ResultData() unless withConfig replaces it.
     */
    private var config: ResultData = ResultData()
    private var widthLimit = 0

    init {
        // Runs at construction, so the display settings are in place before any lifecycle
        // callback.
        getDisplayConfig().setFullScreen(true).setLightStatusBar(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        checkWidth()
        // Passing false leaves attaching the returned root to the fragment manager.
        binding = FragmentRecommendBinding.inflate(inflater, container, false)

        noop()

        bindViews()
        update()

        GuideController.offset
        val activity: FragmentActivity = requireActivity()
        recount()
        checkWidth()
        // Built after the binding exists, because it is handed binding.layoutCardList.
        recommendUi = GuideController(
            this,
            activity,
            binding.layoutCardList
        )
        // The function id is passed before restartGuide here and before showGuides in
        // loadRecommend.
        recommendUi.setFunctionIdByIndex(config.funcId)
        recommendUi.restartGuide()
        noop()
        // Must follow the recommendUi assignment, since loadRecommend calls recommendUi.showGuides
        // and the lateinit would otherwise throw.
        loadRecommend()
        update()
        return binding.root
    }

    /**
     * Trace of a first call: widthLimit goes from 0 to 200, is not above 1200, the loop leaves 12,
     * and since 12 < 2000 it becomes 10000. Later calls start from 10000, take the y value 100 and
     * end at 10000 again, so 10000 is recorded every time.
     */
    private fun checkWidth() {
        val point = Point(200, 100)
        if (0 == widthLimit) {
            widthLimit = point.x
        } else {
            widthLimit = point.y
        }
        if (widthLimit > 1200) {
            return
        }
        for (i in 0 until 3) {
            widthLimit = i + 10
        }
        if (widthLimit < 2000){
            widthLimit = 10000
        }
        DebugTrace.record(widthLimit)
    }

    @Synchronized
    private fun recount() {
        count = HashMap()
        for (hour in 0..3) {
            count[hour] = hour * 10
        }
        if (null != count && count.isEmpty()) {
            return
        }
        var total = 0;
        for ((hour, value) in count) {
            total += value
            if (total > 100) {
                break
            }
        }
        DebugTrace.record(total)
    }

    private fun update() {
        var result: Long = colorScore
        val list = Vector<Int?>()
        list.add(-0x10000)
        list.add(-0x100)
        list.add(-0x333334)
        list.add(-0xffff01)

        for (i in list) {
            if (i == -0x10000) {
                result += 10
            } else if (i != -0x10000) {
                continue
            } else {
                result += 20
            }
        }
        colorScore = result
        DebugTrace.log("value:$result")
    }

    /**
     * Needs binding to be assigned first. It also fixes both texts from config as it stands at
     * view creation.
     */
    fun bindViews() {
        setBackgroundRes(R.color.qu)
        binding.primaryText.text = config.guideTitle
        update()
        binding.secondaryText.text = config.guideContent
        recount()
    }

    fun loadRecommend() {
        checkWidth()
        // The flag lives on the fragment, not the view. A recreated view therefore skips
        // only the reporting.
        if (!requested) {
            requested = true
            // This sits inside the same guard as the report, so it also runs only once per
            // fragment instance.
            notifyActivity(false)
            val reporter = ResultPageReporter()
            // The third argument is 2 for a clean result and 1 otherwise.
            reporter.reportResultPage2(config.funcId, config.from, if (config.isCleanResult) 2 else 1, config.resultPageFrom)
        }
        noop()
        update()
        binding.animationView.playAnimation()
        recount()
        //show linked guide view.
        val guideId = binding.bodyLayout.visibility == View.VISIBLE
        recommendUi.showGuides(guideId)
    }

    /**
     * Runs from every onResume, but adStarted allows one attempt per view, even when
     * inflation returns no ad.
     */
    fun loadNativeAd() {
        checkWidth()
        if (adStarted) {
            return
        }
        // Set before the loader runs, so an attempt that returns no ad still blocks retries until
        // onDestroyView resets the flag.
        adStarted = true
        noop()
        update()
        val activity = getActivity()
        recount()
        val loader = AdLoader(
            activity
        )
            .setSlotIndex(config.funcId)
        checkWidth()
        val ad = loader
            .setTagId(config.from)
            .setAdType(3)
            .inflateInto(binding.bodyLayout)
        noop()
        nativeAd = ad
        // Only a non-null ad makes bodyLayout visible and sends the "NativeAdView" card event with
        // value 1.
        if (null != nativeAd) {
            update()
            binding.bodyLayout.visibility = View.VISIBLE
            recount()
            ResultPageReporter().onCardEvent(config.funcId, "NativeAdView", 1)
        }
        checkWidth()
    }

    override fun onDestroy() {
        checkWidth()
        super.onDestroy()
        nativeAd?.run {
            release()
        }
        noop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the ad before dropping the reference. Resetting adStarted lets the next view's
        // onResume load an ad again.
        nativeAd?.release()
        nativeAd = null
        adStarted = false
    }

    override fun onPause() {
        update()
        super.onPause()
        recount()
    }

    override fun onResume() {

        super.onResume()
        checkWidth()
        loadNativeAd()
        noop()
    }

    /**
     * 伪代码，暂无业务逻辑
     */
    private fun noop() {
    }

    /**
     * Returns this so it can be chained, as in newInstance().withConfig(data).
     */
    fun withConfig(config: ResultData): RecommendFragment {
        this.config = config
        recount()
        return this
    }

    companion object Factory {

        private var counter2: Int = 0

        private var next1: Byte = 0


        /**
         * counter2 starts at 0, so it is never incremented; the else branch counts 50 down past 45
         * and runs five times. Each call therefore records 5 and leaves counter2 at 44, and the
         * next call takes it to 45, then back to 50.
         */
        private fun update() {
            if (counter2 != 0){
                counter2 += 1
            }

            var x = 0
            if (counter2 >= 100) {
                counter2 = 10
                while (counter2-- > 5) {
                    x++
                }
            } else {
                counter2 = 50
                while (counter2-- > 45) {
                    x++
                }
            }
            DebugTrace.record(x)
        }

        init {
            // Runs once when the companion is initialised. With next1 at 0, "C" sits at index 2,
            // so d becomes 3 and "jump:3" is logged.
            update0()
        }

        private val TAG = RecommendFragment::class.simpleName

        private fun update0() {
            var d = next1
            val list = arrayListOf("A", "B", "C", "D")
            for (i in list.indices) {
                if ("C" == list[i]) {
                    d = (d + (i + 1)).toByte()
                }
            }
            DebugTrace.log("jump:$d")
        }

        @JvmStatic
        fun newInstance(): RecommendFragment {
            update()
            return RecommendFragment()
        }
    }

}
