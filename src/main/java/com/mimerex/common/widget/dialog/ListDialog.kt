/*
 * Shows a titled list of DialogItemBean rows in a RecyclerView, reports the tapped row's position
 * through onItemClick, then closes itself. Chained setters store the list, title, title color and
 * width in fields, and initView reads them when it builds the views, so they must be set before
 * that. An empty title falls back to a string resource, and a width of 0 leaves sizing to the base
 * class.
 */
package com.mimerex.common.widget.dialog

import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.coder.zzq.smartshow.dialog.NormalDialog
import com.mimerex.common.R
import com.mimerex.common.adapter.DialogListV2Adapter
import com.mimerex.common.bean.DialogItemBean

import java.util.ArrayList

class ListDialog : NormalDialog<ListDialog>() {
    private var lst: List<DialogItemBean> = ArrayList<DialogItemBean>()

    private var title = ""

    /**
     * Holds a color resource id, not a color value; it is resolved through ContextCompat when the
     * view is built.
     */
    private var titleColor = R.color.colorBaseBlue1

    private var dWidth = 0

    var onItemClick: ((Int) -> Unit)? = null
    /**
     * The property onItemClick already produces a JVM setter named setOnItemClick that takes a
     * function, so this method needs another JVM name to avoid a signature clash.
     */
    @JvmName("setOnItemClickFn") fun setOnItemClick(block: (Int) -> Unit) { onItemClick = block }

    private lateinit var tvTitle: TextView
    private lateinit var rv: RecyclerView
    private lateinit var adp: DialogListV2Adapter
    override fun provideContentLayout(): Int = R.layout.view_dialog_list

    fun list( lst: List<DialogItemBean>) : ListDialog {
        this.lst = lst
        return this
    }

    fun title(tit:String):ListDialog{
        this.title = tit
        return this
    }

    fun titleColor(titleColor:Int):ListDialog{
        this.titleColor = titleColor
        return this
    }

    fun dialogWidth(w:Int):ListDialog{
        this.dWidth = w
        return this
    }

    override fun initView(dialog: AppCompatDialog, contentView: View) {
        init(contentView)
    }

    private fun init(contentView: View){
        tvTitle = contentView.findViewById(R.id.tv_title)
        rv = contentView.findViewById(R.id.rv)
        adp = DialogListV2Adapter(lst)
        rv.layoutManager = LinearLayoutManager(contentView.context)
        rv.adapter = adp
        title = if(title==""){
            contentView.context.resources.getString(R.string.setting)
        }else{
            title
        }
        tvTitle.text = title
        tvTitle.setTextColor(ContextCompat.getColor(contentView.context,titleColor))

        // The callback runs before dismiss, so it still sees the dialog open.
        adp.setOnItemClickListener{ adapter, view, position ->
            onItemClick?.invoke(position)
            dismiss()
        }
    }

    /**
     * Only changes the shown text, and only once the view exists; the stored title field is left
     * as it was.
     */
    fun setTitle(str:String){
        if(::tvTitle.isInitialized){
            tvTitle.text = str
        }
    }

    override fun provideDialogWidth(): Int {
        return if(dWidth==0) super.provideDialogWidth() else dWidth
    }
}
