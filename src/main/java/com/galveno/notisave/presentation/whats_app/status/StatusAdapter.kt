/*
 * Lists status media rows, reading the rows, edit mode and checked state from StatusPresenter,
 * which it registers with on construction. Ad rows are built and bound by the presenter. Every
 * other row is a MediaHolder filled from the file's name, date, kind, saved mark and thumbnail,
 * and its taps go back to the presenter.
 */
package com.galveno.notisave.presentation.whats_app.status

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galveno.notisave.R
import common.DateFormatUtils
import data.WhatsAppFileSource.Companion.TYPE_AD
import data.WhatsAppFileSource.Companion.TYPE_VIDEO
import util.Injection

/** Status rows; the rows live in the presenter, taps go to it. */
class StatusAdapter(private val presenter: StatusPresenter, context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val imageManager = Injection.provideImageManager(context)

    init {
        presenter.setAdapter(this)
    }

    override fun getItemCount() = presenter.getItems().size

    /**
     * Ad rows take TYPE_AD as their view type and all other rows share 0, so RecyclerView keeps ad
     * and media holders in separate recycle pools.
     */
    override fun getItemViewType(position: Int) =
        if (presenter.getItems()[position].viewType == TYPE_AD) TYPE_AD else 0

    /**
     * If the presenter gives no ad holder, a media row is built instead.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        (if (viewType == TYPE_AD) presenter.createAdViewHolder(parent) else null)
            ?: MediaHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_status, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Any holder that is not a MediaHolder goes to the presenter to be bound as an ad.
        if (holder !is MediaHolder) return presenter.bindAd(holder)
        val item = presenter.getItems()[position]
        holder.name.text = item.fileName
        holder.date.text = DateFormatUtils.getSubTitleDate(item.lastModifyDate)
        holder.video.visibility = if (item.viewType == TYPE_VIDEO) View.VISIBLE else View.GONE
        holder.saved.visibility = if (item.isSaved) View.VISIBLE else View.GONE
        holder.checkBox.visibility = if (presenter.isEditMode()) View.VISIBLE else View.GONE
        // The checked state comes from the presenter, not the holder, because holders are reused
        // across rows.
        holder.checkBox.isChecked = presenter.isChecked(item)
        imageManager.loadFileImage(item.filePath, holder.thumbnail, item.isGif)
        // adapterPosition is read at tap time, so a row that moved after binding reports its
        // current position.
        holder.itemView.setOnClickListener { presenter.onItemClick(it, holder.adapterPosition) }
        holder.itemView.setOnLongClickListener {
            presenter.onItemLongClick(holder.adapterPosition)
            true
        }
    }

    private class MediaHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail: ImageView = view.findViewById(R.id.status_thumbnail)
        val video: View = view.findViewById(R.id.status_video_mark)
        val name: TextView = view.findViewById(R.id.status_name)
        val date: TextView = view.findViewById(R.id.status_date)
        val saved: View = view.findViewById(R.id.status_saved_mark)
        val checkBox: CheckBox = view.findViewById(R.id.status_check_box)
    }
}
