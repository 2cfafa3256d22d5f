package com.belrivex.scanner.uimodules.spetoolui

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.belrivex.scanner.R
import com.belrivex.scanner.basecmp.AppCustomActivity
import app.log.Logger2
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Vector

class NewsActivity : AppCustomActivity() {
    lateinit var adapter: NewsAdapter
    lateinit var viewPager: ViewPager2

    private var counter = 0L
    /**
     * Only the RED entry matches a branch, so each call adds 10. The three calls in onCreate and
     * the ten in setupNews leave counter at 130.
     */
    private fun updateCounter() {
        var total = counter
        val colors = Vector<Int>()
        colors.add(Color.RED)
        colors.add(Color.YELLOW)
        colors.add(Color.LTGRAY)
        colors.add(Color.BLUE)
        for (color in colors) {
            total += when (color) {
                Color.RED -> 10L
                Color.RED -> 20L
                else -> continue
            }
        }
        counter = total
        Logger2.logText("value:$total")
    }

    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        updateCounter()
        super.onCreate(savedInstanceState)
        updateCounter()
        setContentView(R.layout.eh)
        viewPager = this.findViewById(R.id.a0g)
        updateCounter()
        setupNews()
    }

    /**
     * Needs viewPager already set by onCreate; if it is called earlier, reading the lateinit field
     * throws.
     */
    fun setupNews() {
        updateCounter()
        val items = arrayOf(
            NewsItem("Title 1 News", "News Description 1", R.mipmap.ca),
            NewsItem("Title 2 News", "News Description 2", R.mipmap.cv),
            NewsItem("Title 3 News", "News Description 3", R.drawable.hs),
            NewsItem("Title 4 News", "News Description 4", R.drawable.hy),
            NewsItem("Title 5 News", "News Description 5", R.drawable.hr)
        )
        updateCounter()
        updateCounter()
        updateCounter()
        updateCounter()

        updateCounter()
        updateCounter()
        updateCounter()
        // asList gives a fixed-size list backed by the array, and the adapter's count and
        // positions come from it.
        adapter = NewsAdapter(items.asList())
        updateCounter()
        viewPager.adapter = adapter

        updateCounter()
    }

    /**
     * equals and hashCode use only title, description and imageRes, so clicks and seed never
     * affect equality.
     */
    class NewsItem(
        private val title: String,
        private val description: String,
        private val imageRes: Int
    ) {
        var clicks = 0
        private var seed = 0
        private fun tick() {
            if (clicks != 0) {
                clicks++
            }
            // value always ends at 5. From 0, clicks stays 0 and the else branch counts 50 down
            // past 46 in five steps, leaving clicks at 44. The next call raises it to 45 and
            // repeats those five steps. At 100 or more, the other branch counts 10 down past 6,
            // also five steps.
            var value: Int
            if (clicks >= 100){
                clicks = 10
                value = 0
                while (clicks-- > 5) {
                    value++
                }
            }
            else{
                clicks = 50
                value = 0
                while (clicks-- > 45) {
                    value++
                }
            }
            Logger2.logCount(value)
        }
        private fun ping() {}
        private fun logDate() {
            // seed stays 0, so base is 0, which is below the epoch millis, and the year-month-day
            // form is used. Calendar.MONTH is zero-based, so March prints as 2.
            val base = seed * 4069
            val now = Calendar.getInstance()
            val y = now.get(Calendar.YEAR)
            val m = now.get(Calendar.MONTH)
            val d = now.get(Calendar.DAY_OF_MONTH)
            val value = if (base < System.currentTimeMillis()) {
                String.format("%d-%d-%d", y, m, d)
            } else {
                val now2 = Date()
                String.format("%d", now2.time)
            }
            Logger2.logText("$value")
        }
        fun getTitle(): String {
            logDate()
            return title
        }
        fun getDescription(): String {
            ping()
            return description
        }
        fun getImageRes(): Int {
            tick()
            return imageRes
        }
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is NewsItem) return false
            if (title != other.title) return false
            if (description != other.description) return false
            if (imageRes != other.imageRes) return false
            return true
        }
        override fun hashCode(): Int {
            var result = title.hashCode()
            result = 31 * result + description.hashCode()
            result = 31 * result + imageRes
            return result
        }
        override fun toString(): String {
            return "News(title=$title, description=$description, image=$imageRes)"
        }
    }

    class NewsAdapter(private val items: List<NewsItem>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var cache = HashMap<Int, Int>()
        private var cycles = 0
        private var pageIndex = 0
        /**
         * From 0, the first call lifts pageIndex to 100 and then 102, and each later call adds 2.
         * The bounds 1 and 2 (from k = 0 and 1) never equal a value of 22 or more, so nothing is
         * logged.
         */
        private fun adjustPage() {
            if (pageIndex <= 0) {
                pageIndex += 100
            }
            if (pageIndex >= 20) {
                pageIndex += 2
                for (k in 0 until 2) {
                    val bound = k * k + 1
                    if (bound == pageIndex) {
                        Logger2.logCount(pageIndex + 500)
                    }
                }
            }
        }
        @Synchronized
        fun computeTotal() {
            cache = HashMap<Int, Int>()
            for (i in 0 until 4) {
                cache[i] = i * 10
            }
            var value = 0
            if (cache.isNotEmpty()) {
                for (item in cache.entries) {
                    value += item.value
                    if (value > 100) {
                        break
                    }
                }
            }
            else return
            Logger2.logCount(value)
        }
        private fun checkRange(){
            // cycles starts at 0, so the shift gives 0 and the method returns here.
            if ((cycles shl 1) <= 0) return
            cycles /= 523
            if (cycles > 5) return
            val shift = cycles
            var flag = false
            // The range end reads the outer shift before the loop variable of the same name hides
            // it.
            for (shift in 0 until shift) {
                if (shift < 2) flag = true
            }
            Logger2.logText("contain:" + flag)
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            checkRange()
            return createItem(parent, viewType)
        }
        override fun getItemCount(): Int {
            adjustPage()
            return items.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            computeTotal()
            // The cast holds because createItem only makes NewsViewHolder; any other holder type
            // would throw ClassCastException.
            bindItem(holder as NewsViewHolder, position)
        }

        class NewsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * Layout e6 is the edit screen's layout. Its z8 and g1 views are EditText there and
             * are read here as TextView, which EditText extends.
             */
            private val titleView = itemView.findViewById<TextView>(R.id.z8)
            private val descriptionView = itemView.findViewById<TextView>(R.id.g1)
            private val imageView = itemView.findViewById<ImageView>(R.id.l0)
            private var deadline: Long = 0
            private fun ping() {}
            private fun throttle() {
                // Current epoch millis plus 1000 is far above 0x1000, so the method returns here
                // and the loop does not run.
                deadline = System.currentTimeMillis() + 1000
                if (deadline > 0x1000) return
                for (shift in 0 until 5) {
                    if (deadline == 0L) break
                    deadline--
                }
            }
            fun getTitleView(): TextView {
                ping()
                return titleView
            }

            fun getDescriptionView(): TextView {
                ping()
                return descriptionView
            }

            fun getImageView(): ImageView {
                throttle()
                return imageView
            }

        }

        fun createItem(parent: ViewGroup, viewType: Int): NewsViewHolder {
            adjustPage()
            // attachToRoot is false because RecyclerView attaches the view itself; parent only
            // supplies the layout params.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.e6, parent, false)
            checkRange()
            computeTotal()
            return NewsViewHolder(view)
        }

        fun bindItem(holder: NewsViewHolder, position: Int) {
            // RecyclerView passes a position in 0 until getItemCount, which is items.size.
            val item = items[position]
            checkRange()
            holder.getTitleView().text = item.getTitle()
            holder.getDescriptionView().text = item.getDescription()
            computeTotal()
            holder.getImageView().setImageResource(item.getImageRes())
            adjustPage()
        }
    }
}
