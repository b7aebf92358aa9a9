/*
 * Binds colour gel swatches with a name, an optional gel number and a DMX value. It frames the row
 * at selectIndex and highlights keyWord inside each name.
 */
package com.mimerex.index.adapter

import android.graphics.Color
import android.text.TextUtils
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.base.utils.TextUtil
import com.mimerex.index.R
import com.mimerex.index.bean.control.ColorPaper

class GelAdapter(data: MutableList<ColorPaper>,bgColor : Int ?= null) :
    BaseQuickAdapter<ColorPaper, BaseViewHolder>(R.layout.item_gel, data) {


    /**
     * When this is null, each swatch background falls back to cDark1.
     */
    private val bgColor = bgColor
    private val quickDrawable = QuickDrawable()

    var selectIndex = -1

    var keyWord = ""

    override fun convert(helper: BaseViewHolder, item: ColorPaper) {

        // The swatch uses the item's cursorColor with small corners; the shared builder is set up
        // again before each into call.
        quickDrawable.corner(4).color(item.cursorColor).into(helper.getView(R.id.v_color))

        if (selectIndex == helper.absoluteAdapterPosition) {
            quickDrawable.corner(9)
                .borderColor(ContextCompat.getColor(mContext, R.color.colorBaseBlue))
                .color(Color.TRANSPARENT)
                .into(helper.getView(R.id.v_select))
            helper.setVisible(R.id.v_select, true)
        } else {
            helper.setVisible(R.id.v_select, false)
        }


        // An empty keyWord shows the plain name; otherwise TextUtil.changeColorByKeyWord colours
        // the matches in base blue.
        if (keyWord != "") {
            helper.setText(R.id.tv_gel_name,TextUtil.changeColorByKeyWord(item.name,keyWord,ContextCompat.getColor(mContext,R.color.colorBaseBlue)))
        }else {
            helper.setText(R.id.tv_gel_name, item.name)
        }

        helper.setText(R.id.tv_gel_number, item.gelNumber)
        // setGone's flag means visible, so the number is shown only when gelNumber is non-empty.
        helper.setGone(R.id.tv_gel_number, !TextUtils.isEmpty(item.gelNumber))
        helper.setText(R.id.tv_gel_dmx, "DMX: ${item.dmx}")
        helper.getView<TextView>(R.id.tv_gel_name).isSelected = true
        quickDrawable.color(bgColor ?: ContextCompat.getColor(mContext, R.color.cDark1))
                .corner(9).into(helper.getView(R.id.v_color_bg))


    }

}
