/*
 * Groups the junk types of one sub-category and gathers its found items: callers register types
 * with withType, report each finished type through markScanned and add items with addItem, while
 * isFinished, getSize and getImages read that state under the object's lock.
 */
package app.mireria

import android.content.Context
import com.belrivex.scanner.R
import com.belrivex.scanner.egnlib.trashclean.data.TrashDataType
import com.velrinia.core.mireria.engine.service.bean.JunkBean

/**
 * Sub-category of an engine category: the junk types it collects, which of them finished
 * scanning, and its items.
 */
class JunkItem(private val context: Context, private val subType: TrashDataType.SubCategoryType) {
    private val types = LinkedHashSet<JunkBean.EM_JUNK_DATA_TYPE>()
    private val scanned = HashSet<JunkBean.EM_JUNK_DATA_TYPE>()
    private val images = ArrayList<ImageLoader>()

    fun withType(type: JunkBean.EM_JUNK_DATA_TYPE): JunkItem {
        types.add(type)
        return this
    }

    fun getSubCategoryType(): TrashDataType.SubCategoryType = subType

    fun getTypes(): Set<JunkBean.EM_JUNK_DATA_TYPE> = types

    fun matchesType(type: JunkBean.EM_JUNK_DATA_TYPE): Boolean = types.contains(type)

    /**
     * True once every registered type is marked scanned; with no types registered it is true at
     * once.
     */
    @Synchronized
    fun isFinished(): Boolean = scanned.containsAll(types)

    @Synchronized
    fun markScanned(type: JunkBean.EM_JUNK_DATA_TYPE) {
        // Types never registered are ignored, so they cannot count toward isFinished.
        if (types.contains(type)) scanned.add(type)
    }

    @Synchronized
    fun addItem(item: ImageLoader) {
        images.add(item)
    }

    @Synchronized
    fun getSize(): Long = images.sumOf { it.getUseSize() }

    @Synchronized
    fun getImages(): List<ImageLoader> = ArrayList(images)

    fun getTitle(): String = context.getString(
        when (subType) {
            TrashDataType.SubCategoryType.SYSTEM_CACHE -> R.string.ow
            TrashDataType.SubCategoryType.APP_RESIDUE -> R.string.ox
            TrashDataType.SubCategoryType.APK_FILE -> R.string.oy
            TrashDataType.SubCategoryType.ADVERTISEMENT -> R.string.ot
            TrashDataType.SubCategoryType.SD_CARD_CACHE -> R.string.junk_sub_sd_cache
            TrashDataType.SubCategoryType.TEMP_FOLDER -> R.string.junk_sub_temp_folder
        }
    )
}
