/*
 * Binds a plain list of scenes into the manager layout, with the name, device count, remark, both
 * dates and a check icon. The check state comes from groupId, not from a selection flag: a groupId
 * of 0 shows the unchecked icon and any other value shows the checked one.
 */
package com.mimerex.index.adapter

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.base.utils.DateUtil
import com.mimerex.index.R
import com.mimerex.index.bean.Scene

class SceneMangerAdapter(data : MutableList<Scene>): BaseQuickAdapter<Scene, BaseViewHolder>(R.layout.item_scene_manger, data) {

    private val quickDrawable = QuickDrawable();

    override fun convert(helper: BaseViewHolder, item: Scene) {
        helper.setText(R.id.tv_scene_name, item.sceneName)
        helper.setText(R.id.tv_num, ": ${item.deviceCount}")
        helper.setText(R.id.tv_remark, item.remark)
        helper.setText(R.id.tv_create, ":${DateUtil.getDateFormat(item.createTime, "yyyy/MM/dd")}")
        helper.setText(R.id.tv_update, ":${DateUtil.getDateFormat(item.updateTime, "yyyy/MM/dd")}")
        if (item.groupId == 0) {
            helper.setImageResource(R.id.iv_check, com.mimerex.common.R.drawable.ic_sel_uncheck_v2)
        } else {
            helper.setImageResource(R.id.iv_check, com.mimerex.common.R.drawable.ic_sel_check_v2)
        }
        // One shared QuickDrawable gives every row the same rounded cDark1 background.
        quickDrawable.color(ContextCompat.getColor(mContext,R.color.cDark1)).corner(9).into(helper.itemView)
    }
}
