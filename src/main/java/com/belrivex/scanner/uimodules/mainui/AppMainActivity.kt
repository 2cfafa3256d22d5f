package com.belrivex.scanner.uimodules.mainui

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import app.functions.FunctionsManager
import app.home.MainFragment
import app.home.MainPagerAdapter
import app.main.MainScreenHost
import app.notify2.MainPagePopupManager
import app.scope.AppScope
import app.ui.binding.PagerBinding
import com.belrivex.scanner.uimodules.dialog.ReviewPromptDialog
import galnetec.StatsManager
import kotlinx.coroutines.CoroutineScope

/**
 * The main screen (also called MainActivity by its pages and cards): a pager with the main page
 * (function cards and entry grid) and the others page (tools bar and menu), switched by the two
 * options above it. It owns the function entry list, which follows packages added and removed.
 * Back on it from another screen, it asks for a rating while the prompt's count in [StatsManager]
 * is below [REVIEW_PROMPT_LIMIT] (each showing adds one, so does a review).
 */
class AppMainActivity : FragmentActivity(), MainScreenHost {

    lateinit var binding: PagerBinding

    /** The function entry list ([functionsManager]). */
    lateinit var listSplitter: FunctionsManager

    private val appScope by lazy { AppScope(lifecycleScope) }

    private var returning = false

    /** The function bubbles of the main page. */
    private val bubbles by lazy { MainPagePopupManager(this) }

    /** This activity, as the launcher and the cards take it. */
    val host: FragmentActivity
        get() = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listSplitter = FunctionsManager(applicationContext)
        listSplitter.initFunctionIds()
        listSplitter.refreshFunctions()
        listSplitter.setListener(object : FunctionsManager.FunctionsListener {
            override fun onChanged() {
                onFunctionsChanged()
            }
        })
        listSplitter.registerPackageReceiver()

        binding = PagerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.pager.adapter = MainPagerAdapter(this, supportFragmentManager)
        binding.listBinding.firstOption.isChecked = true
        binding.listBinding.group.setOnCheckedChangeListener { _, checkedId ->
            binding.pager.currentItem = if (checkedId == binding.listBinding.secondOption.id) 1 else 0
        }
        binding.pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                val option = if (position == 1) binding.listBinding.secondOption else binding.listBinding.firstOption
                option.isChecked = true
            }
        })
    }

    /** A package was added or removed: rebuild the entries and redraw the entry grid. */
    private fun onFunctionsChanged() {
        listSplitter.refreshFunctions()
        if (!available()) {
            return
        }
        for (fragment in supportFragmentManager.fragments) {
            if (fragment is MainFragment) {
                MainFragment.getBannerLogic(fragment)?.refresh()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        returning = true
    }

    override fun onResume() {
        super.onResume()
        if (returning) {
            returning = false
            if (StatsManager.getInstance(this).count < REVIEW_PROMPT_LIMIT) {
                ReviewPromptDialog(this).show()
            }
        }
        bubbles.show(false)
    }

    /** Leaving by back may first show a bubble (at most once per exit interval). */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (!bubbles.show(true)) {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        listSplitter.setListener(null)
        listSplitter.unregisterPackageReceiver()
        super.onDestroy()
    }

    override fun available(): Boolean = !isFinishing && !isDestroyed

    override fun fragmentActivity(): FragmentActivity = this

    override fun functionsManager(): FunctionsManager = listSplitter

    override fun getContext(): Context = this

    override fun scope(): AppScope = appScope

    fun coroutineScope(): CoroutineScope = appScope

    fun hostActivity(): FragmentActivity = this

    fun getActivity(): FragmentActivity = this

    companion object {
        const val REVIEW_PROMPT_LIMIT = 2
    }
}
