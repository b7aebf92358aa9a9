/*
 * Binds a mixed list of scenes, scene groups and divider rows, choosing one of three layouts for
 * each row from the item's itemType. convert casts each item to the bean that matches its type
 * before filling the views, so an item whose itemType does not fit its class fails with a
 * ClassCastException. Scene rows and group rows both register the option icon as a child click
 * target and get the same rounded cDark1 background. keyWord is read on every bind.
 */
package com.mimerex.index.adapter

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.base.utils.DateUtil
import com.mimerex.base.utils.TextUtil
import com.mimerex.index.R
import com.mimerex.index.bean.Scene
import com.mimerex.index.bean.SceneDividerBean
import com.mimerex.index.bean.SceneGroup

class SceneAdapter(data: MutableList<MultiItemEntity> ) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data){

    /**
     * Every type constant needs a layout registered here before rows are bound, because the base
     * adapter inflates rows by looking up itemType.
     */
    init {
        addItemType(ITEM_SCENE, R.layout.item_scene)
        addItemType(ITEM_GROUP, R.layout.item_scene_group)
        addItemType(ITEM_DIVIDER, R.layout.item_scene_divider)
    }

    /**
     * An empty keyword shows plain names. Rows show a new keyword only after the adapter rebinds
     * them.
     */
    var keyWord: String = ""
    private val quickDrawable = QuickDrawable();

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        when (item.itemType) {
            ITEM_SCENE -> {
                val scene = item as Scene
                // With a keyword, the name, the keyword and colorBaseBlue go to
                // TextUtil.changeColorByKeyWord, and its result is shown instead of the plain
                // name.
                if (keyWord != "") {
                    helper.setText(
                            R.id.tv_scene_name, TextUtil.changeColorByKeyWord(
                            scene.sceneName,
                            keyWord,
                            ContextCompat.getColor(mContext, R.color.colorBaseBlue)
                    )
                    )
                } else {
                    helper.setText(R.id.tv_scene_name, scene.sceneName)
                }
                helper.setText(R.id.tv_num, ": ${scene.deviceCount}")
                helper.setText(R.id.tv_remark, scene.remark)
                helper.setText(R.id.tv_create, ":${DateUtil.getDateFormat(scene.createTime, "yyyy/MM/dd")}")
                helper.setText(R.id.tv_update, ":${DateUtil.getDateFormat(scene.updateTime, "yyyy/MM/dd")}")
                // Both branches set the tip because holders are recycled. A holder last used for a
                // grouped scene would otherwise keep its tip.
                if (scene.groupName != "") {
                    helper.setVisible(R.id.tv_group_tip, true)
                    helper.setText(R.id.tv_group_tip, String.format(mContext.resources.getString(R.string.scene_in_group), scene.sceneName, scene.groupName))
                } else {
                    // GONE removes the tip's space, while setVisible(false) in this adapter
                    // library only makes it invisible.
                    helper.getView<TextView>(R.id.tv_group_tip).visibility = View.GONE
                }
                // Taps on the option icon reach the adapter's child click listener, apart from
                // taps on the whole row.
                helper.addOnClickListener(R.id.iv_option)
                quickDrawable.color(ContextCompat.getColor(mContext,R.color.cDark1)).corner(9).into(helper.itemView)
            }

            ITEM_GROUP -> {
                val group = item as SceneGroup
                helper.setText(R.id.tv_scene_name, group.groupName)
                helper.setText(R.id.tv_num, ": ${group.sceneCount}")
                helper.setText(R.id.tv_remark, group.remark)
                helper.setText(R.id.tv_create, ":${DateUtil.getDateFormat(group.createTime, "yyyy/MM/dd")}")
                helper.setText(R.id.tv_update, ":${DateUtil.getDateFormat(group.updateTime, "yyyy/MM/dd")}")
                helper.addOnClickListener(R.id.iv_option)
                quickDrawable.color(ContextCompat.getColor(mContext,R.color.cDark1)).corner(9).into(helper.itemView)
            }
            ITEM_DIVIDER -> {
                val sceneDividerBean = item as SceneDividerBean
                // A title of 0 means no string resource: hide the divider text and lines
                if (sceneDividerBean.title != 0) {
                    helper.setText(R.id.tvDesc, sceneDividerBean.title)
                    helper.setVisible(R.id.v1, true)
                    helper.setVisible(R.id.v2, true)
                } else {
                    // The text is cleared so that a recycled holder which last showed a titled
                    // divider does not keep the old title.
                    helper.setText(R.id.tvDesc, "")
                    helper.setVisible(R.id.v1, false)
                    helper.setVisible(R.id.v2, false)
                }
            }
        }
    }

    companion object {
        /**
         * Each bean's itemType must return one of these values, or convert has no branch for it.
         */
        const val ITEM_SCENE = 10
        const val ITEM_GROUP = 11
        const val ITEM_DIVIDER = 12
    }
}
