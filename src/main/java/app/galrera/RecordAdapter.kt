/*
 * Keeps its own copy of the rows and changes it by record id. Whole lists replace the copy, while
 * single rows are inserted at the top or removed where found, and each change is signalled with
 * the matching notify call. Binding fills a card from a row and attaches the tap action; the page
 * index set from outside goes along with the tap report.
 */
package app.galrera

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.renviria.NotifyManager
import app.scan.ScoreReporter
import app.ui.binding.CardItemBinding2
import com.belrivex.scanner.R
import com.velrinia.core.db.local.LocalDbTables.LocalNotificationRow
import galnetec.AppInfoCache

/**
 * Rows of the cleaned-notifications list, newest first. A tap opens the record's app, a swipe
 * deletes the record; both go through [NotifyManager], whose events keep the list in step.
 */
class RecordAdapter(private val context: Context) :
    RecyclerView.Adapter<RecordAdapter.RecordViewHolder>() {

    private val items = ArrayList<LocalNotificationRow>()
    private var pageIndex = 0

    class RecordViewHolder(binding: CardItemBinding2) : RecyclerView.ViewHolder(binding.root) {
        val holder = RecordItemHolder(binding)
    }

    fun setPageIndex(index: Int) {
        pageIndex = index
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setRecords(records: ArrayList<LocalNotificationRow>) {
        setItems(records)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(records: MutableList<LocalNotificationRow>) {
        // The rows are copied, so later changes to the caller's list do not reach the adapter.
        items.clear()
        items.addAll(records)
        notifyDataSetChanged()
    }

    fun addItem(row: LocalNotificationRow) {
        // A row whose id is already listed is ignored, so a repeated event adds no duplicate.
        if (items.any { it.id == row.id }) return
        items.add(0, row)
        notifyItemInserted(0)
    }

    fun removeItem(row: LocalNotificationRow) {
        // Found by id rather than by object identity, so a freshly loaded copy of the same record
        // still matches.
        val index = items.indexOfFirst { it.id == row.id }
        if (index < 0) return
        items.removeAt(index)
        notifyItemRemoved(index)
    }

    fun onItemSwiped(position: Int) {
        // A position past the end does nothing. The row leaves the list first, then the manager
        // deletes the stored record.
        val row = items.getOrNull(position) ?: return
        removeItem(row)
        NotifyManager.get(context).deleteRecord(row)
    }

    override fun getItemCount(): Int = items.size

    override fun getItemId(position: Int): Long = items[position].id

    override fun getItemViewType(position: Int): Int = VIEW_TYPE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordViewHolder =
        RecordViewHolder(CardItemBinding2.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(viewHolder: RecordViewHolder, position: Int) {
        val row = items[position]
        val holder = viewHolder.holder
        // A missing title or text shows as empty.
        holder.setTitle(row.title ?: "")
        holder.setSubtitle(row.text ?: "")
        holder.setTime(row.postTime)
        val icon = AppInfoCache.getInstance(context).getIcon(row.packageName)
        // Packages without a cached icon get the fallback mipmap.
        if (icon != null) holder.setIcon(icon) else holder.setIconResource(R.mipmap.cc)
        holder.setOnItemClickListener {
            // pageIndex is read when the tap happens, so a later setPageIndex is reflected; the
            // row is the one bound here.
            ScoreReporter().onSlotChanged(2, 1L, pageIndex)
            NotifyManager.get(context).openRecord(row)
        }
    }

    companion object {
        const val VIEW_TYPE = 1
    }
}
