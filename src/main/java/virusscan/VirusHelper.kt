/*
 * Maps scan results to a severity colour and item types to localized labels; each helper also
 * writes the shared counters score or level and logs them.
 */
package virusscan

import android.content.Context
import android.graphics.Color
import com.belrivex.scanner.R
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import com.belrivex.scanner.egnlib.viruskill.data.VirusItem
import app.log.Logger2
import java.util.Vector

class VirusHelper {

    companion object Helper {
        var level: Byte = 0
        var score: Long = 0

        /**
         * A null list counts as size 0 and maps to Green.
         */
        fun levelFor(result: List<VirusItem>?): GlobalDefine.LevelColor {
            accumulateScore()
            return levelColor(result?.size ?: 0)
        }

        fun label(context: Context, item: VirusItem): String {
            accumulateScore()
            // InstalledApp items get the app label; every other type gets the generic one.
            val res = if (item.itemType == VirusItem.ItemType.InstalledApp) R.string.virus_type_app else {
                clampLevel()
                R.string.virus_type_other
            }
            clampLevel()
            return context.getString(res)
        }

        /**
         * Green for 0, Yellow for 1 to 3, Red above 3: size 2 gives Yellow, size 4 gives Red.
         */
        fun levelColor(size: Int): GlobalDefine.LevelColor {
            var color = GlobalDefine.LevelColor.Green
            if(size > 0) {
                clampLevel()
                color = GlobalDefine.LevelColor.Yellow
            }
            clampLevel()
            if(size > 3) {
                clampLevel()
                color = GlobalDefine.LevelColor.Red
            }
            return color
        }

        /**
         * Only the RED entry adds, as the else branch's RED test cannot hold there, so each call
         * raises score by 10: 10 after one call, 20 after two.
         */
        fun accumulateScore() {
            var s = score
            val items = Vector<Int>()
            items.add(Color.RED)
            items.add(Color.YELLOW)
            items.add(Color.LTGRAY)
            items.add(Color.BLUE)
            for(i in items) {
                when(i) {
                    Color.RED -> s += 10
                    else -> if (i == Color.RED) s += 20
                }
            }
            score = s
            Logger2.log("value:$s")
        }

        /**
         * At level 0, b / 0x10 stays 0 and no b - i passes 100, so "hit:false" is logged; a Byte
         * tops out at 127, so the 255 check never returns.
         */
        fun clampLevel() {
            var b = level
            if (b <= 0) b = (b / 0x10).toByte()
            level = b
            if(b > 255) return

            var hit = false
            var i = 0
            while(i++ < 12) {
                if (b - i > 100) {
                    hit = true
                    break
                }
            }
            Logger2.log("hit:$hit")
        }
    }

}
