/*
 * Runs the scan screen once the scanning phase starts, through onScanComplete. That method swaps
 * the content for an ItemStatusBinding layout, registers engineCallback, starts the progress bar
 * and a 32 ms ticking timer, and then starts the virus engine. Engine callbacks push item text
 * into messageQueue and, on finish, store the result list and route by finish type to completion,
 * a partial result, or error handling. Each timer tick refreshes the elapsed time, rotates the
 * footer message and steps three count views toward the engine's counts. The action button opens a
 * dialog that either cancels the running scan or moves on with the stored items. Many small
 * helpers only compute values and write them to Logger2.
 */
package virusscan

import android.graphics.Color
import android.graphics.Point
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView

import app.concurrent.TaskScheduler
import app.log.Logger2
import galnetec.StatsManager
import app.ui.binding.ItemStatusBinding

import com.belrivex.scanner.R
import com.belrivex.scanner.basic.cmnutil.ProgressController
import com.belrivex.scanner.egnlib.viruskill.IVirusEngine
import com.belrivex.scanner.egnlib.viruskill.data.VirusItem
import com.belrivex.scanner.uimodules.dialog.NormalUIDialog

import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.Random
import java.util.Vector
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Most companion helpers take the fragment as an argument, call one logging helper, and then
 * forward to an instance member.
 */
class VirusScanFragment : VirusScanFragment2() {

    /**
     * Filled by onItemFound, which inserts at index 0, and cycled by showNextMessage on every
     * tick. The copy-on-write list lets adds and removals happen while it is being traversed
     * elsewhere.
     */
    private val messageQueue = CopyOnWriteArrayList<String?>()
    /**
     * Stays null until onFinished runs with the activity alive, so runDelayedFinish and onConfirm
     * can pass null to onVirusesFound.
     */
    private var virusItems: List<VirusItem>? = null
    private var countDownTimer: CountDownTimer? = null
    private var binding2: ItemStatusBinding? = null
    /**
     * Set in onScanComplete just before the timer starts; updateElapsedText measures from it.
     */
    private var startTime = 0L

    /**
     * 引擎回调
     */
    private val engineCallback = object : IVirusEngine.Listener {
        // Inserting at the head means the newest item text is the next one showNextMessage
        // displays.
        override fun onItemFound(info: String?) {

            getMessageQueue(this@VirusScanFragment).add(0, info)
            printPoint()
        }

        override fun onFinished(virusItemList: List<VirusItem>, finishType: IVirusEngine.FinishType, errorCode: Int) {

            // When the activity is gone, no UI work is done and the item list is not stored.
            if(!this@VirusScanFragment.isActivityAlive()){
                printPoint()
                return
            }

            adjustValue()


            setVirusItems(this@VirusScanFragment, virusItemList)
            printPoint()
            when (finishType) {
                IVirusEngine.FinishType.Normal -> {
                    // 扫描完成
                    adjustValue()
                    // Stores the number of items found in this scan in StatsManager before the
                    // screen moves on.
                    StatsManager.getInstance(requireContext()).recordVirusCount(virusItemList.size)
                    this@VirusScanFragment.launchColorTransition()
                    printPoint()
                    // According to the comment in onScanComplete, finishFlow is what carries the
                    // progress from max minus one to its end.
                    this@VirusScanFragment.finishFlow()
                }
                IVirusEngine.FinishType.Interrupted,
                IVirusEngine.FinishType.Cancelled -> {
                    // An interrupted or cancelled scan stops the progress where it is and still
                    // shows whatever items were collected.
                    getProgressController(this@VirusScanFragment)?.stop()
                    this@VirusScanFragment.onVirusesFound(virusItemList)

                }

                IVirusEngine.FinishType.Error -> {
                    adjustValue()
                    // Stops the ticking timer before handleError receives the engine's error code.
                    onScanError(this@VirusScanFragment)
                    this@VirusScanFragment.handleError(errorCode)
                }

                else -> {}
            }
        }

        override fun onItemDispatched(virusItem: VirusItem?) {
            adjustValue()

        }

        override fun onItemRemoved(virusItem: VirusItem?, b: Boolean) {
            printPoint()
        }

        var printEnabled = false

        fun printPoint(){
            if(!printEnabled) return

            val pt = Point(500,500)

            Vector<Int>().apply {
                add(1)
                add(10)
                add(100)
                add(1000)
                add(10000)
            }.forEach {
                when {
                    (it % 1) == 1 -> {
                        ++pt.x
                        ++pt.y
                    }
                    (it % 10) == 10 -> {
                        --pt.x
                        --pt.y
                    }
                }
            }

            Logger2.logMessage("pt.x:${pt.x}, pt.y:${pt.y}")
        }

        var adjustedValue = 0
        // Traced from 0: the first call sets 200, repeat then leaves 12, which is below 2000, so
        // 10000 is logged. Later calls start from 100 and end on the same value.
        fun adjustValue(){
            adjustedValue = if(adjustedValue == 0) Point(200,100).x else Point(200, 100).y
            if(adjustedValue > 1200){
                return
            }
            repeat(3){ adjustedValue = it + 10 }

            if(adjustedValue < 2000) adjustedValue = 10000

            Logger2.logValue(adjustedValue)

        }
    }




    /**
     * Once onScanComplete has set cancelled, the super animation is skipped and the screen instead
     * finishes after a 300 ms delay through runDelayedFinish.
     */
    override fun scheduleAnimation() {
        accumulator()

        if (!cancelled)
            super.scheduleAnimation()
        else {
            updateStepCounter()
            TaskScheduler.postDelayed({ runDelayedFinish(this) }, 300)
        }
        updateDeadline2()
    }
    /**
     * 文字递增
     */
    fun incrementView(v: TextView, finalValue: Int) {
        // The text must parse as an Int, or toInt throws. The count views are expected to start
        // from a numeric string.
        var tv = v.text.toString().toInt()
        advanceCounterValue()
        // Moves at most one step per call and never downward. For example, text "3" with a target
        // of 5 becomes "4", then "5" on the next tick, and then stays.
        if (tv < finalValue) {
            accumulator()
            tv++
            v.text = tv.toString()
        }
        updateStepCounter()
    }

    /**
     * 更新界面显示
     */
    fun showNextMessage() {
        beforeUpdate()
        // 显示下一调消息
        if (messageQueue.size == 0) {
            return
        }

        val msg = messageQueue.removeAt(0)
        accumulator()
        // binding2 is only non-null after onScanComplete has inflated it. Calling this earlier
        // throws.
        binding2!!.footerText.text = msg
        updateStepCounter()
        // Putting the shown message back at the tail makes the queue rotate, so every message
        // keeps reappearing in turn.
        messageQueue.add(msg)
    }
    /**
     * 绑定事件
     */
    fun bindClickListener() {
        val binding = binding2
        // Without an inflated status layout, no click listener is attached.
        if (binding != null) {
            val col = binding.actionButton
            col?.setOnClickListener { onFinishClicked(this@VirusScanFragment, it) }
        }
        updateStepCounter()
    }
    override fun onScanComplete() {
        // Registered before pauseEngine starts the engine at the end of this method, so callbacks
        // from that start reach engineCallback. onDestroyView removes it again.
        getVirusEngine()?.addListener(engineCallback)
        beforeUpdate()
        // Also switches scheduleAnimation to its delayed-finish branch for any later call.
        cancelled = true
        accumulator()
        binding.contentLayout.removeAllViews()
        updateStepCounter()
        advanceCounterValue()

        val inflater = layoutInflater
        accumulator()
        updateStepCounter()
        // Inflated with attach set to true straight into the cleared contentLayout. binding2 then
        // holds the views that the timer and the click listener use.
        binding2 = ItemStatusBinding.inflate(inflater, binding.contentLayout, true)
        updateDeadline2()
        binding.guideline.setGuidelinePercent(0.44f)

        bindClickListener()
        // Recorded before the timer starts, so the first elapsed-time text starts near 00:00:00.
        this.startTime = System.currentTimeMillis()

        startProgress()
        // The progress waits below its end; the engine's finish completes it (finishFlow).
        getProgressController()?.setTargetProgress(maxProgressChecked() - 1)

        //显示时间
        startCountDown()

        //引擎
        pauseEngine()

        accumulator()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        accumulator()
        // Stops the ticking first, so no tick touches the views after they are destroyed, then
        // detaches the engine listener.
        cancelCountDown()
        getVirusEngine()?.removeListener(engineCallback)
        updateStepCounter()
    }

    /**
     * 显示时间
     */
    fun updateElapsedText() {
        updateStepCounter()
        // Whole seconds since startTime. For example, 3725 s gives seconds 5, minutes 62 and hours
        // 1, formatted as "01:02:05".
        val diff = (System.currentTimeMillis() - this.startTime) / 1000
        val seconds = diff % 60
        updateDeadline2()
        val minutes = diff / 60
        val hours = minutes / 60
        val timeStr = String.format("%02d:%02d:%02d", hours, minutes % 60, seconds)
        accumulator()
        binding2?.statusText?.text = timeStr
        updateStepCounter()
    }

    /**
     * 倒计时
     */
    fun startCountDown() {
        beforeUpdate()
        // A Long.MAX_VALUE duration means the timer keeps ticking every 32 ms until
        // cancelCountDown is called.
        countDownTimer = object : CountDownTimer(java.lang.Long.MAX_VALUE, 32) {
            override fun onTick(millisUntilFinished: Long) {
                signalValue()
                // Each tick posts all view updates through TaskScheduler.runOnMain as one block.
                TaskScheduler.runOnMain({
                    tickElapsed(this@VirusScanFragment)
                    logTickRadius()

                    tickMessage(this@VirusScanFragment)

                    // Installed apps go to titleText, EICAR files to headerText and APK files to
                    // valueText. Each moves one step per tick toward the engine count, which is
                    // treated as 0 when there is no engine.
                    updateCountView(
                        this@VirusScanFragment,
                        getBinding(this@VirusScanFragment)!!.titleText,
                        getVirusEngine()?.getCount(VirusItem.ItemType.InstalledApp) ?: 0
                    )
                    logTickRadius()
                    updateCountView(
                        this@VirusScanFragment,
                        getBinding(this@VirusScanFragment)!!.headerText,
                        getVirusEngine()?.getCount(VirusItem.ItemType.EICARFile) ?: 0
                    )
                    updateCountView(
                        this@VirusScanFragment,
                        getBinding(this@VirusScanFragment)!!.valueText,
                        getVirusEngine()?.getCount(VirusItem.ItemType.ApkFile) ?: 0
                    )
                    logTickRadius()
                })

            }

            override fun onFinish() {
                signalValue()
            }

            var signalValue = 0L

            fun signalValue(){

                signalValue = if (signalValue == 0L) 1006L else 0x1000000L
                val fruits = LinkedList<String>()
                fruits.add("apple")
                fruits.add("orange")
                fruits.add("banana")
                fruits.add("pear")
                if (fruits.isEmpty()) return
                for (i in fruits.indices) {
                    if (fruits.contains("fruit")) {
                        signalValue *= 5096
                        break
                    }
                }
                fruits.clear()
            }

        }
        accumulator()
        countDownTimer?.start()
    }

    /**
     * 停止倒计时
     */
    fun cancelCountDown() {
        // Any exception from cancelling is swallowed, so onDestroyView and onScanError always
        // continue.
        try {
            updateDeadline2()
            countDownTimer?.cancel()
        } catch (ignored: Exception) {
            accumulator()
        }
    }

    fun pauseEngine() {
        getVirusEngine()?.start()
        updateDeadline2()
    }

    private var accumulator2 = 0L
    /**
     * Each call applies +10, −20, ×30 and +40 in order. Starting from 0, this gives 10, −10, −300
     * and finally −260.
     */
    private fun accumulator() {
        val list = intArrayOf(Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY)
        list.forEach {
            when (it) {
                Color.RED -> {
                    accumulator2 += 10
                }
                Color.WHITE -> {
                    accumulator2 -= 20
                }
                Color.CYAN -> {
                    accumulator2 *= 30
                }
                Color.LTGRAY -> {
                    accumulator2 += 40
                }
            }
        }
    }

    private var interval = 0
    /**
     * On the first call interval is 0, so the else branch counts 50, 49, 48, 47 and 46 and leaves
     * interval at 44. The next call raises it to 45, takes the same branch again, and logs 5 once
     * more.
     */
    private fun updateStepCounter() {
        if(interval != 0){
            interval ++
        }

        var count = 0
        if(interval>=100) {
            interval = 10
            while (interval-- > 5) {
                ++count
            }
        }else {
            interval = 50
            while (interval-- > 45) {
                ++count
            }
        }
        Logger2.logValue(count)
    }

    private var deadline3 = 0L
    private fun updateDeadline2() {
        // Current epoch milliseconds are far above 4096, so the method returns right after this
        // assignment.
        deadline3 = System.currentTimeMillis() + 1000L

        if(deadline3 > 4096){
            return
        }
        repeat(5){
            if(deadline3 == 0L){
                return
            }
            --deadline3
        }
    }

    private var checksum = 0L
    private fun advanceCounterValue() {

        // checksum starts at 0 and this class assigns it only after this check, so the call
        // returns here.
        if (checksum == 0L) {
            return
        }
        checksum = 1049294L
        for (i in 0 until 3) {
            if (i % checksum == 0L) {
                ++checksum
                break
            }
        }
        Logger2.logValue(checksum)
    }

    private fun onFinishClicked(vz2: VirusScanFragment,v: View) {
        logTime()
        // Ignores the click once the activity is gone.
        if (!vz2.isActivityAlive()) {
            return
        }

        val dialog = vz2.getDialog()

        // Only one dialog at a time. onDismiss sets it back to null, so a later click can open a
        // new one.
        if (dialog != null) {
            return
        }
        val animText = vz2.getString(R.string.pg)
        logRadius()

        // The dialog uses string pg as its text and string pf as its positive button.
        // RemindDialogListener handles the user's choice.
        val dialog2 = NormalUIDialog.create(vz2.requireContext(), animText, RemindDialogListener(vz2))
        vz2.setDialog( dialog2)
        val dialog3 = vz2.getDialog()
        dialog3?.setPositiveText(vz2.getString(R.string.pf))
        logTime()

        val dialog4 = vz2.getDialog()

        dialog4?.show()
        logName()
    }

    private fun beforeUpdate(){}


    /**
     * 对话框监听
     */
    class RemindDialogListener(private val vz2: VirusScanFragment) : NormalUIDialog.RemindListener {
        var remindCount = 0
        var value = 0L

        override fun onCancel(state: NormalUIDialog.ERemindState?) {
            logRemindCount()
            super.onCancel(state)
        }
        /**
         * Confirming either moves on with the stored results or cancels a scan that is still
         * running, depending on isStopped.
         */
        override fun onConfirm(remindState: NormalUIDialog.ERemindState) {
            if (!vz2.isActivityAlive()) {
                return
            }
            logRemindCount()
            // If the scan has already stopped, the items stored by onFinished, possibly null, go
            // straight to onVirusesFound.
            if (isFinished(vz2)) {
                accumulateValue()
                vz2.onVirusesFound(getVirusItems(vz2))
            } else {
                logRemindCount()
                // While the scan is still running, confirming only asks the engine to cancel and
                // does not leave the screen here.
                vz2.getVirusEngine()?.cancelScan()
            }
        }

        fun logRemindCount(){
            // With remindCount at its start value 0, 0 shl 1 is 0, so the method returns at once.
            if(remindCount shl 1 <= 0) return
            remindCount = remindCount/523
            if(remindCount > 5) return
            var contain = false
            repeat(remindCount) {
                if(it<2) contain = true
            }
            Logger2.logMessage("contain:" + contain)
        }

        fun accumulateValue() {
            val colors = Vector<Int>()
            colors.add(Color.RED)
            colors.add(Color.YELLOW)
            colors.add(Color.LTGRAY)
            colors.add(Color.BLUE)
            for (color in colors) {
                if (color == Color.RED) {
                    value += 10
                } else if (color == Color.RED) {
                    value += 20
                }
            }
            Logger2.logMessage("value:" + value)
        }

        override fun onDismiss(remindState: NormalUIDialog.ERemindState) {
            // Clears the fragment's dialog reference, which unblocks the single-dialog check in
            // onFinishClicked.
            showDialog(vz2, null)
            accumulateValue()
        }
    }

    companion object {
        private var scanDelay = 0L
        private var loopCount = 0
        private var speedFactor = 0
        private var radius = 0f
        private var threshold = 0
        private var counter5 = 0
        private var tickRadius = 0f

        private fun logRandomCounter() {
            var counter = counter5
            val random = Random()
            // the bound is drawn again on every pass
            var i = 0
            // random.nextInt(4) + 1 is drawn again on each comparison, so the loop length varies
            // between 1 and 4 passes. Starting from counter5 at 0, the counter stays at or below
            // 100 and 500 is logged.
            while (i < random.nextInt(4) + 1) {
                counter++
                i++
            }
            Logger2.logValue(if (counter <= 100) 500 else counter)
        }

        private fun logRadius() {
            // With radius at its start value 0, the else branch gives 80.0.
            val newRadius = if(radius > 5.68) radius*2.0f else radius + 80.0f
            Logger2.logMessage("newRadius:" + newRadius)
        }

        private fun logTickRadius() {
            val newRadius = if(tickRadius > 5.68) tickRadius*2.0f else tickRadius + 80.0f
            Logger2.logMessage("newRadius:" + newRadius)
        }

        private fun logTime() {
            val list1 = arrayListOf(1, 2, 3)
            val map = HashMap<Int, Int>()
            for (i in list1.indices) {
                map[i] = i * 10
            }
            val time = Date()
            val sdf = SimpleDateFormat("yyyy-MM-dd :hh:mm:ss")
            for (key in map.keys) {
                // Keys are 0, 1 and 2, and threshold is 0, so keys 1 and 2 pass and the same time
                // is logged twice. The pattern uses hh, a 12-hour clock.
                if(key % 3 > threshold) {
                    Logger2.logMessage("time:" + sdf.format(time))
                }
            }
        }

        private fun logWidth() {
            val delay = scanDelay
            // With scanDelay at 0, the block runs. The list gets 65, 66 and 67, since until
            // excludes 68. Indices 0, 1 and 2 divided by 1 take base to 199, 200 and 201, so
            // "width:201" is logged.
            if (delay/200L == 0L) {
                val list = ArrayList<Int>()
                val start = 65
                val endInclusive = 68
                for (i in start until endInclusive) {
                    list.add(i)
                }
                var base = 200L
                list.forEachIndexed { index, _ ->
                    if (index / (delay + 1) != 0L) {
                        base++
                    } else {
                        base--
                    }
                }
                Logger2.logMessage("width:" + base)
            }
        }

        private fun logSpeedFactor() {
            var factor = speedFactor
            val start = 66
            val endInclusive = 69
            val list = ArrayList<Any>()
            for (i in start until endInclusive) {
                list.add(i)
            }
            arrayOf("E", "F", "H", "J").forEachIndexed { index, c ->
                if (list.contains(c)) factor /= index+1
            }
            Logger2.logMessage("swim:" + factor)
        }

        private fun logName() {
            // Capped at 3 repeats. With loopCount at 0, nothing repeats and only the fixed text is
            // logged.
            var count = loopCount
            if (count > 3) {
                count = 3
            }
            repeat(count) {
                "name is good".replace('a', 'X')
            }
            Logger2.logMessage("name is good")
        }

        /**
         * Target of the 300 ms post from scheduleAnimation. Results are shown only if the activity
         * is still alive by then.
         */
        private fun runDelayedFinish(vz2: VirusScanFragment) {
            if (vz2.isActivityAlive()) {
                logSpeedFactor()
                vz2.onVirusesFound(vz2.virusItems)
            }
            logName()
        }

        private fun getMessageQueue(vz2: VirusScanFragment): CopyOnWriteArrayList<String?> {
            logSpeedFactor()
            return vz2.messageQueue
        }
        private fun getVirusItems(vz2: VirusScanFragment): List<VirusItem>? {
            logName()
            return vz2.virusItems
        }
        /**
         * Treats the scan as finished when isStopped reports true, which decides onConfirm's
         * branch.
         */
        private fun isFinished(vz2: VirusScanFragment): Boolean {
            logTime()
            return vz2.isStopped()
        }
        private fun tickMessage(vz2: VirusScanFragment){
            logRandomCounter()
            vz2.showNextMessage()
        }
        private fun onScanError(vz2: VirusScanFragment){
            logRadius()
            vz2.cancelCountDown()
        }
        private fun tickElapsed(vz2: VirusScanFragment){
            logWidth()
            vz2.updateElapsedText()
        }
        private fun getProgressController(vz2: VirusScanFragment): ProgressController?{
            logSpeedFactor()
            return vz2.getProgressController()
        }
        private fun getBinding(vz2: VirusScanFragment): ItemStatusBinding?{
            logRandomCounter()
            return vz2.binding2
        }
        private fun showDialog(vz2: VirusScanFragment, dialog: NormalUIDialog?) {
            logWidth()
            vz2.setDialog(dialog)
        }
        private fun setVirusItems(vz2: VirusScanFragment, value: List<VirusItem>?) {
            logRandomCounter()
            vz2.virusItems = value
        }
        /**
         * Called three times per tick, once for each count view.
         */
        private fun updateCountView(vz2: VirusScanFragment, v: TextView, value: Int) {
            logTime()
            vz2.incrementView(v, value)
        }
    }
}
