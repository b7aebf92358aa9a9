/*
 * Binds a mixed list of side-menu entries to a RecyclerView through BaseMultiItemQuickAdapter. The
 * init block ties each item-type constant to a row layout, and the library then calls convert for
 * each row, choosing the layout from the entry's getItemType. convert paints the row background,
 * then branches on the type and casts the entry to its bean class, so an entry's type value must
 * match the class it really is. Logo, top and unknown types get only the background. Navigation
 * rows register their left image as a child click target.
 */
package com.mimerex.common.adapter.v2

import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.common.R
import com.mimerex.common.bean.SlideMenuItemBean
import com.mimerex.common.bean.SlideMenuNaviBean
import com.mimerex.common.bean.SlideMenuSpaceBean
import com.mimerex.common.bean.SlideMenuTitleBean

/**
 * 侧滑菜单adp --- 因为样式和item样式有些多且不一样 直接用多项的了
 */
class SlideMenuAdp (data: MutableList<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    /**
     * Item-type ids. Each one must equal the getItemType of the bean shown with it; for example,
     * SlideMenuItemBean returns 1, which is ITEM_MENU.
     */
    companion object {
        const val ITEM_LOGO = 0
        const val ITEM_MENU = 1
        const val ITEM_SPACE = 2
        const val ITEM_TITLE = 3
        const val ITEM_NAVI = 4
        const val ITEM_TOP = 5
    }

    /**
     * Each type constant gets its row layout here, before any row of that type is bound.
     */
    init {
        addItemType(ITEM_LOGO,R.layout.item_slip_logo)
        addItemType(ITEM_MENU,R.layout.item_slip_menu_v2)
        addItemType(ITEM_SPACE,R.layout.item_slip_space)
        addItemType(ITEM_TITLE,R.layout.item_slip_title_v2)
        addItemType(ITEM_NAVI, R.layout.item_slip_navi_v2)
        addItemType(ITEM_TOP, R.layout.item_slip_top)
    }
    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {

        // Runs on every bind, so a recycled view always gets the same base color, whatever row it
        // showed before.
        helper.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.cPrimary))
        when (item.itemType) {

            ITEM_TITLE -> {

                // The cast throws ClassCastException if an entry reports ITEM_TITLE but is another
                // class.
                item as SlideMenuTitleBean
                // A nonzero string resource wins over the plain text.
                if (item.textRes != 0) {
                    helper.setText(R.id.tv_menu, item.textRes)
                } else {
                    helper.setText(R.id.tv_menu, item.text)
                }
                // Passing false hides the icon as GONE, so title rows show text only.
                helper.setGone(R.id.iv_icon, false)
            }

            ITEM_MENU -> {

                item as SlideMenuItemBean
                // text is nullable in SlideMenuItemBean, so it is only used when textRes is 0.
                if (item.textRes != 0) {
                    helper.setText(R.id.tv_menu, item.textRes)
                } else {
                    helper.setText(R.id.tv_menu, item.text)
                }
                // Only sta 0 (white) and 1 (dark) set a color; any other value keeps the color
                // left on the recycled view.
                when (item.sta) {
                    0 -> {
                        helper.setTextColor(
                            R.id.tv_menu,
                            ContextCompat.getColor(mContext, R.color.colorWhite)
                        )
                    }
                    1 -> {
                        helper.setTextColor(
                            R.id.tv_menu,
                            ContextCompat.getColor(mContext, R.color.cDark4)
                        )
                    }
                }

                // There are three cases. A positive resource shows the icon. -1 makes it
                // INVISIBLE, so it keeps its space and the text lines up with rows that have
                // icons. 0 or any other negative makes it GONE.
                if (item.icon > 0) {
                    helper.setImageResource(R.id.iv_icon, item.icon)
                    helper.getView<ImageView>(R.id.iv_icon).visibility = View.VISIBLE
                }else if (item.icon == -1){
                    helper.getView<ImageView>(R.id.iv_icon).visibility = View.INVISIBLE
                } else {
                    helper.getView<ImageView>(R.id.iv_icon).visibility = View.GONE
                }

                // setVisible toggles between VISIBLE and INVISIBLE, so a row without a right icon
                // still reserves its space.
                if (item.iconRight != 0) {

                    helper.setImageResource(R.id.iv_icon_right, item.iconRight)
                    helper.setVisible(R.id.iv_icon_right, true)
                } else {
                    helper.setVisible(R.id.iv_icon_right, false)
                }

                // The end icon follows the same rule: hidden but still taking space when iconEnd
                // is 0.
                if (item.iconEnd != 0) {
                    helper.setImageResource(R.id.iv_icon_end, item.iconEnd)
                    helper.setVisible(R.id.iv_icon_end, true)
                } else {
                    helper.setVisible(R.id.iv_icon_end, false)
                }

            }

            ITEM_NAVI ->{
                item as SlideMenuNaviBean

                // The icon is set with no check, so a navigation bean needs a valid icon resource.
                helper.setImageResource(R.id.iv_left, item.icon)
                if (item.textRes != 0){
                    helper.setText(R.id.tv_menu, item.textRes)
                }else{
                    // The text is cleared explicitly so a recycled row does not keep the label of
                    // an earlier row.
                    helper.setText(R.id.tv_menu, "")
                }

                // Taps on the left image go to the adapter's child-click listener, not to the
                // item-click listener.
                helper.addOnClickListener(R.id.iv_left)
            }
            ITEM_SPACE -> {

                item as SlideMenuSpaceBean
                // The divider line is only hidden, not collapsed, so space rows keep the same
                // height either way.
                helper.setVisible(R.id.line, item.isShowLine)
            }
            else -> {}
        }
    }
}
