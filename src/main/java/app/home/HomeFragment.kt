/*
 * Builds the home screen: inflates the binding, sets the header and status text, attaches a
 * FunctionBar to the item container and fills a RecyclerView with a fixed menu. onCreateView runs
 * setupViews, which needs a host context and creates the presenter only when a host activity
 * exists; onResume then asks that presenter to update. The level, deadline and score helpers
 * called throughout only change private fields or write debug logs.
 */
package app.home

import app.log.DebugLog

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import app.meldaren.FunctionBar
import app.ui.binding.ListPageBinding2
import com.belrivex.scanner.R
import com.belrivex.scanner.uimodules.mainui.mainfragment.data.ItemData
import com.belrivex.scanner.uimodules.mainui.mainfragment.data.MainMenuAdapter
import view.base.ActivityHolder

class HomeFragment : ActivityHolder() {
    /**
     * Assigned in onCreateView before setupViews runs; reading it earlier throws.
     */
    lateinit var dataBinding: ListPageBinding2
    /**
     * Stays null when no host activity was available, so every use goes through ?.
     */
    private var presenter: FunctionBar? = null
    private var adapter: MainMenuAdapter? = null
    private var totalScore = 0L
    private var level: Byte = 0
    private var deadlineMillis7 = 0L

    /**
     * With level at 0, 0 / 16 stays 0 and 0 - (i + 1) is never above 100, so the log shows
     * hit:false.
     */
    private fun logLevelCheck() {
        val current = level
        if (current <= 0) {
            val canHitNum = current.toInt()
            level = (canHitNum / 16).toByte()
        }
        if (level <= 255) {
            val condition4 = BooleanArray(12)
            for (i in condition4.indices) {
                val check = level.toInt()
                condition4[i] = check - (i + 1) > 100
            }
            val isHit = condition4.any { it }
            DebugLog.Logger2.log("hit:$isHit")
        }
    }

    /**
     * Sets the deadline one second past the current time; any real clock value is far above 4096,
     * so the loop is skipped.
     */
    private fun tickDeadline() {
        val now = System.currentTimeMillis()
        deadlineMillis7 = now + 1000L
        if (deadlineMillis7 > 4096L) {
            return
        }
        for (i in 0 until 5) {
            if (deadlineMillis7 == 0L) {
                break
            }
            deadlineMillis7--
        }
    }

    /**
     * Only Color.RED matches, so each call adds 10 to totalScore and every other colour skips to
     * the next one.
     */
    private fun addColorScore() {
        var value = totalScore
        val colorSet = setOf(
            Color.RED,
            Color.YELLOW,
            Color.LTGRAY,
            Color.BLUE,
        )
        for (color in colorSet) {
            value += when (color) {
                Color.RED -> 10L
                Color.RED -> 20L
                else -> continue
            }
        }
        totalScore = value
        DebugLog.Logger2.log("value:$value")
    }

    fun setupViews() {
        tickDeadline()
        // Without a host context, setup stops here, leaving presenter and adapter unset.
        hostContext() ?: return

        logLevelCheck()
        dataBinding.statusText.text = hostContext()?.getString(R.string.op)

        tickDeadline()
        presenter = hostActivity()?.let {
            logLevelCheck()
            tickDeadline()
            FunctionBar(it, dataBinding.layoutItemContainer).also {
                logLevelCheck()
            }
        } ?: run {
            tickDeadline()
            null // 空值处理，返回null
        }

        presenter?.refresh()

        addColorScore()
        setupRecyclerView()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        logLevelCheck()
        // attachToRoot is false because the fragment returns this root and the framework attaches
        // it.
        dataBinding = ListPageBinding2.inflate(inflater, container, false)

        setHeaderView(dataBinding.headerBinding.root)
        tickDeadline()

        // Must follow the inflate above, since setupViews reads dataBinding.
        setupViews()
        refreshState()

        logLevelCheck()
        return dataBinding.root
    }

    override fun onResume() {
        logLevelCheck()
        super.onResume()
        tickDeadline()

        presenter?.update()
    }

    /**
     * Makes a new adapter on every call; items are added in the order they are shown.
     */
    fun setupRecyclerView() {
        hostContext() ?: run {
            tickDeadline()
            return
        }

        // requireActivity throws when detached, which the hostContext check above guards against.
        val activity: FragmentActivity = requireActivity()
        adapter = MainMenuAdapter(activity)

        logLevelCheck()
        dataBinding.recyclerView.layoutManager = LinearLayoutManager(hostContext()!!)
        dataBinding.recyclerView.adapter = adapter
        tickDeadline()

        adapter?.addItem(ItemData(ItemData.ItemType.Setting))
        addColorScore()
        adapter?.addItem(ItemData(ItemData.ItemType.PrivacyPolicy))
        adapter?.addItem(ItemData(ItemData.ItemType.TermsOfService))
        tickDeadline()
        adapter?.addItem(ItemData(ItemData.ItemType.Feedback))
        adapter?.addItem(ItemData(ItemData.ItemType.AboutUs))
        addColorScore()
    }

    fun refreshState() {
        tickDeadline()

    }
}
