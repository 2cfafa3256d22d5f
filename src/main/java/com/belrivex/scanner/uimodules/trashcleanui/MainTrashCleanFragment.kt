package com.belrivex.scanner.uimodules.trashcleanui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import ads.AdManager
import app.card.ResultData
import app.trash.category.TrashCategoryManager
import app.trash.module.TrashCleanModule
import com.belrivex.scanner.R
import com.belrivex.scanner.basecmp.AppCustomActivity
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import com.belrivex.scanner.basic.cmnutil.CommonTrashUtil
import com.belrivex.scanner.egnlib.trashclean.data.TrashDataType.CategoryType
import com.belrivex.scanner.reporter.TrashCleanUseReporter
import com.velrinia.core.mireria.engine.service.IJunkService
import com.velrinia.core.mireria.engine.service.bean.JunkBean
import galmedor.TrashCleanController
import galmedor.TrashOptimizeView
import galnetec.StatsManager
import guide.ResultFragment
import permissions.PermissionManager

/**
 * The trash-clean page: scans through the activity's TrashCleanModule with the scan presenter,
 * shows the result list, cleans the checked items on the cleaning page, then opens the result
 * page. The page's views live in one container that each stage fills.
 */
class MainTrashCleanFragment : Fragment() {

    enum class EnumScanStatus { STATUS_IDLE, STATUS_SCANNING, STATUS_SCAN_OVER, STATUS_CLEANING, STATUS_CLEAN_OVER }

    /** Clean-flow state shared by the controller's button and the fragment. */
    class TrashViewModel {
        private var cleanStarted = false

        fun setCleanStarted(started: Boolean) {
            cleanStarted = started
        }

        fun isCleanStarted(): Boolean = cleanStarted
    }

    /** Whether the function may run, and whether it is its first use (no clean recorded yet). */
    inner class UsageState {
        fun isPermitted(): Boolean = PermissionManager.getInstance(requireContext()).isTrashCleanAllowed

        fun isFirstTimeUse(): Boolean = StatsManager.getInstance(requireContext()).readCleanTime() == 0L
    }

    /** Fills the page's use record (TrashCleanUseReporter) as the page goes on. */
    inner class ResultReporter {
        val info = TrashCleanUseReporter()

        fun reportScanResult(hasJunk: Boolean) {
            info.setShow(hasJunk)
            info.setmAmount(getCategoryManager().getTotalBytes())
            TrashCleanUseReporter.reportInfoc(info)
        }

        fun reportResultPage(resultPage: Int) {
            info.setmResult(resultPage)
        }

        fun reportCleaned(size: Long, elapsed: Long) {
            info.setFinish(true)
            info.setmAmount(size)
            info.setmDuration(elapsed.toInt())
            TrashCleanUseReporter.reportInfoc(info)
        }
    }

    private var fromSource = GlobalDefine.FromSource.Desktop.value
    private var extraFlag = false
    private var scanStatus = EnumScanStatus.STATUS_IDLE
    private var cleanStatus = 0
    private var cleanedBytes = 0L

    private var container: FrameLayout? = null
    private var controller: TrashCleanController? = null
    private var scanPresenter: TrashCleanPresenter? = null
    private var scanModule: TrashCleanScanModule? = null
    private var optimizeView: TrashOptimizeView? = null

    private val viewModel = TrashViewModel()
    private val reporter = ResultReporter()
    private val finishedCategories = HashSet<CategoryType>()

    fun setFromSource(source: Int) {
        fromSource = source
    }

    fun setExtraFlag(flag: Boolean) {
        extraFlag = flag
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = FrameLayout(inflater.context)
        container = root
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ui = TrashCleanController(this)
        controller = ui
        if (!usageState().isPermitted()) {
            // Nothing is scanned without storage access.
            ui.showNoPermissionToast()
            activity?.finish()
            return
        }
        val presenter = TrashCleanPresenter(ui)
        scanPresenter = presenter
        presenter.initViews()
        val module = trashCleanModule()
        for (category in module.getCategories()) {
            presenter.addCategoryData(category.category)
        }
        scanStatus = EnumScanStatus.STATUS_SCANNING
        presenter.logStart()
        module.startScan(scanListener)
    }

    override fun onDestroyView() {
        scanPresenter?.initViews()
        optimizeView?.initViews()
        if (scanStatus == EnumScanStatus.STATUS_SCANNING || scanStatus == EnumScanStatus.STATUS_CLEANING) {
            trashCleanModule().stop()
        }
        container = null
        super.onDestroyView()
    }

    /** Engine scan callbacks (main thread): fill the category rows as their types finish. */
    private val scanListener = object : IJunkService.Listener {
        override fun onStart() {
        }

        override fun onScanPath(path: String) {
            if (isViewAlive()) scanPresenter?.addScanItem(path)
        }

        override fun onJunkFound(junk: JunkBean) {
            if (!isViewAlive()) return
            val category = trashCleanModule().getCategories().firstOrNull { it.containsType(junk.dataType) } ?: return
            if (!finishedCategories.contains(category.category)) scanPresenter?.addCategory(category.category)
        }

        override fun onSizeChanged(size: Long) {
            if (isViewAlive()) scanPresenter?.setTotalBytes(size)
        }

        override fun onTypeFinished(type: JunkBean.EM_JUNK_DATA_TYPE) {
            if (isViewAlive()) finishCategories()
        }

        override fun onFinished(totalSize: Long) {
            if (!isViewAlive()) return
            val presenter = scanPresenter ?: return
            finishCategories()
            // With the scan over, each category's size is the sum of its items.
            for (category in trashCleanModule().getCategories()) {
                presenter.addCategory(category.category)
            }
            presenter.setTotalBytes(totalSize)
            presenter.markScanStarted()
        }
    }

    private fun finishCategories() {
        for (category in trashCleanModule().getCategories()) {
            if (category.isAllFinished() && finishedCategories.add(category.category)) {
                scanPresenter?.startCategoryScan(category.category)
            }
        }
    }

    /** Engine clean callbacks: once the files are gone the size counts down to the result page. */
    private val cleanListener = object : IJunkService.Listener {
        override fun onStart() {
        }

        override fun onScanPath(path: String) {
        }

        override fun onJunkFound(junk: JunkBean) {
        }

        override fun onSizeChanged(size: Long) {
        }

        override fun onTypeFinished(type: JunkBean.EM_JUNK_DATA_TYPE) {
        }

        override fun onFinished(totalSize: Long) {
            cleanedBytes = totalSize
            if (isViewAlive()) startCountDown()
        }
    }

    private fun startCountDown() {
        val size = getCategoryManager().getSelectedSize()
        if (size > 0) {
            optimizeView?.startProgress(size)
        } else {
            updateTotals(0L, 0L)
        }
    }

    // ---- called by the presenters, adapters and the controller ----

    fun getContainerView(): ViewGroup? = container

    fun getCategoryManager(): TrashCategoryManager = (requireActivity() as MainTrashCleanActivity).categoryManager

    fun categoryManager(): TrashCategoryManager = getCategoryManager()

    fun trashCleanModule(): TrashCleanModule = (requireActivity() as MainTrashCleanActivity).handler

    fun getScanResult(): TrashCategoryManager = getCategoryManager()

    fun getTrashScanner(): TrashCategoryManager = getCategoryManager()

    fun getTrashViewModel(): TrashViewModel = viewModel

    fun resultReporter(): ResultReporter = reporter

    fun usageState(): UsageState = UsageState()

    fun getScanStatus(): EnumScanStatus = scanStatus

    fun setScanStatus(status: EnumScanStatus) {
        scanStatus = status
    }

    /** Clean-flow step: 2 scan over, 3 result list shown, 4 clean started. */
    fun setCleanStatus(status: Int) {
        cleanStatus = status
    }

    fun switchToState(state: Int) {
        setCleanStatus(state)
    }

    fun isCleaning(): Boolean =
        cleanStatus >= 4 || viewModel.isCleanStarted() || scanStatus == EnumScanStatus.STATUS_CLEANING

    /** One-tap clean asked by the launcher's flag (home card, popup, notification): clean on its own. */
    fun isReady(): Boolean = extraFlag

    fun isViewAlive(): Boolean = isAdded && view != null

    fun isUiActive(): Boolean = isViewAlive() && activity?.isFinishing == false

    /**
     * The presenters' lifecycle guard: true while this fragment's views are alive. It says nothing
     * about ads; scan and clean progress go on for every user.
     */
    fun isAdAllowed(): Boolean = isViewAlive()

    /** Ads are off for this page when its interstitial place is disabled. */
    fun isAdDisabled(): Boolean = !AdManager.getInstance(requireContext()).canShowAd("s_adid_interstitial")

    fun adTagId(): Int = fromSource

    /** The scan found junk: everything starts checked, then the result list is built. */
    fun showScanResult() {
        val manager = getCategoryManager()
        for (category in manager.getCategories()) {
            manager.setCategorySelected(category.getCategoryType(), true)
        }
        controller?.updateSelectionText()
        scanModule = TrashCleanScanModule(controller ?: return)
    }

    /** The header shows the result's total. */
    fun showResultLayout() {
        controller?.showTrashSize(getCategoryManager().getTotalBytes())
    }

    fun onCheckStateChanged() {
        controller?.updateSelectionText()
    }

    /**
     * Called when the clean begins (after the rows slid out): the cleaning page replaces the list
     * and the engine deletes the checked items.
     */
    fun refresh() {
        if (!isViewAlive() || scanStatus != EnumScanStatus.STATUS_CLEANING) return
        val manager = getCategoryManager()
        val items = manager.getCategories().flatMap { it.getCheckedItems() }
        controller?.removeRootView()
        val page = TrashOptimizeView(this)
        optimizeView = page
        page.initViews()
        page.setSize(manager.getSelectedSize())
        for (item in items) {
            page.addPath(item.name)
        }
        if (items.isEmpty() || !trashCleanModule().startClean(items, cleanListener)) {
            startCountDown()
        }
    }

    /** The cleaning page counted down: show the result page with the size the engine removed. */
    fun updateTotals(size: Long, elapsed: Long) {
        optimizeView?.initViews()
        scanStatus = EnumScanStatus.STATUS_CLEAN_OVER
        reporter.reportCleaned(size, elapsed)
        val cleaned = CommonTrashUtil().formatSize(cleanedBytes).toString()
        val title = getString(R.string.trash_clean_result_title, cleaned)
        val content = getString(R.string.trash_clean_result_content)
        showFinishPage(title, content, title, content, true)
    }

    fun showFinishPage(title: String, content: String, guideTitle: String, guideContent: String, isClean: Boolean) {
        val host = activity as? AppCustomActivity ?: return
        val data = ResultData(
            GlobalDefine.SFunctionId.TrashClean.value, title, content, guideTitle, guideContent,
            isClean, fromSource
        )
        host.showFragment(ResultFragment.create().withData(data))
    }

    companion object {
        fun newInstance(): MainTrashCleanFragment = MainTrashCleanFragment()
    }
}
