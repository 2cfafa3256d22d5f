package app.state

import regexcache.FileMatcher
import regexcache.Store as StatsListener

/**
 * Match-scan options of a report scan: extra matchers and a stats sink.
 */
class ReportOptions : ScanOptions() {
    private var seed = 0
    private var secondSeed = 0
    private var matches: List<FileMatcher>? = null
    private var count = 0
    private var statsListener: StatsListener? = null

    fun setSeedIndex(index: Int) { seed = index }
    fun setSecondSeedIndex(index: Int) { secondSeed = index }
    fun setMatches(list: List<FileMatcher>?) { matches = list }
    fun setCount(count: Int) { this.count = count }
    fun setStatsListener(listener: StatsListener?) { statsListener = listener }

    /** Stops a folder after count unmatched files. */
    override fun maxUnmatchedFiles(): Int = count

    override fun matcherFor(path: String?): FileMatcher {
        val matcher = matches?.firstOrNull() ?: super.matcherFor(path)
        matcher.store = statsListener
        return matcher
    }
}
