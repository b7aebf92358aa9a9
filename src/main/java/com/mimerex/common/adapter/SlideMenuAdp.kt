/*
 * Binds a side menu built from mixed MultiItemEntity rows. The init block maps each type constant
 * to a layout, and convert casts each row to the bean class matching its itemType. Menu, spacer,
 * title and navigation rows then have their text, icons, colors and margins applied. Logo and top
 * rows have layouts but no branch in convert, so they show their layout as inflated.
 */
package com.mimerex.common.adapter

import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.common.R
import com.mimerex.common.bean.SlideMenuItemBean
import com.mimerex.common.bean.SlideMenuNaviBean
import com.mimerex.common.bean.SlideMenuSpaceBean
import com.mimerex.common.bean.SlideMenuTitleBean

class SlideMenuAdp(data: MutableList<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
  
  companion object {
    const val ITEM_LOGO = 0
    const val ITEM_MENU = 1           //菜单item
    const val ITEM_SPACE = 2          //空白占位item
    const val ITEM_TITLE = 3          //分组标题
    const val ITEM_NAVI = 4           //导航
    const val ITEM_TOP = 5           //置顶
  }
  
  /**
   * Each itemType a row reports must be registered here, or no layout is known for it.
   */
  init {
    addItemType(ITEM_LOGO, R.layout.item_slip_logo)
    addItemType(ITEM_MENU, R.layout.item_slip_menu)
    addItemType(ITEM_SPACE, R.layout.item_slip_space)
    addItemType(ITEM_TITLE, R.layout.item_slip_title)
    addItemType(ITEM_NAVI, R.layout.item_slip_navi)
    addItemType(ITEM_TOP, R.layout.item_slip_top)
  }

  /**
   * Every branch sets both states of each optional view because recycled holders keep whatever the
   * previous row set.
   */
  override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
    when (item.itemType) {
      ITEM_MENU -> {
        //菜单item
        item as SlideMenuItemBean
        helper.setBackgroundColor(R.id.menu_root, ContextCompat.getColor(mContext, item.bgColor))
        // A non-zero string resource takes priority over the plain text. Both text views get the
        // same text, and iconEnd later decides which one shows.
        if (item.textRes != 0) {
          helper.setText(R.id.tv_menu, item.textRes)
          helper.setText(R.id.tv_menu2, item.textRes)
        } else {
          helper.setText(R.id.tv_menu, item.text)
          helper.setText(R.id.tv_menu2, item.text)
        }
        // sta 0 gives white text and 1 gives grey. Any other value leaves the color as the holder
        // last had it.
        if (item.sta == 0) {
          helper.setTextColor(R.id.tv_menu, ContextCompat.getColor(mContext, R.color.colorWhite))
          helper.setTextColor(R.id.tv_menu2, ContextCompat.getColor(mContext, R.color.colorWhite))
        } else if (item.sta == 1) {
          helper.setTextColor(R.id.tv_menu, ContextCompat.getColor(mContext, R.color.colorTextGrey))
          helper.setTextColor(R.id.tv_menu2, ContextCompat.getColor(mContext, R.color.colorTextGrey))
        }

        // Three cases: a positive resource shows the icon, -1 hides it but keeps its space
        // (INVISIBLE), and anything else removes it (GONE) so the text moves left.
        if (item.icon > 0) {
          helper.setImageResource(R.id.iv_icon, item.icon)
          helper.getView<ImageView>(R.id.iv_icon).visibility = View.VISIBLE
        } else if (item.icon == -1) {
          helper.getView<ImageView>(R.id.iv_icon).visibility = View.INVISIBLE
        } else {
          helper.getView<ImageView>(R.id.iv_icon).visibility = View.GONE
        }

        if (item.iconRight != 0) {
          helper.setImageResource(R.id.iv_icon_right, item.iconRight)
          helper.setVisible(R.id.iv_icon_right, true)
        } else {
          helper.setVisible(R.id.iv_icon_right, false)
        }

        // In this holder, setGone(id, true) makes the view VISIBLE and false makes it GONE.
        // setVisible toggles between VISIBLE and INVISIBLE. With an end icon, tv_menu2 replaces
        // tv_menu, and the end icon appears.
        if (item.iconEnd != 0) {
          helper.setVisible(R.id.tv_menu, false)
          helper.setVisible(R.id.tv_menu2, true)
          helper.setImageResource(R.id.iv_icon_end, item.iconEnd)
          helper.setGone(R.id.iv_icon_end, true)
        } else {
          helper.setVisible(R.id.tv_menu, true)
          helper.setVisible(R.id.tv_menu2, false)
          helper.setGone(R.id.iv_icon_end, false)
        }

        // The spacer view is shown when showMarginStart is true and removed otherwise.
        helper.setGone(R.id.marginStart, item.showMarginStart)

        // Margins are treated as pixels and truncated by toInt, so 12.7 becomes 12. With no value,
        // the icon sits flush at 0.
        val iconMarginStart = if (item.iconMarginStart != null) item.iconMarginStart!!.toInt() else 0
        val params1 = helper.getView<ImageView>(R.id.iv_icon).layoutParams as ConstraintLayout.LayoutParams
        params1.marginStart = iconMarginStart

        // The fallback end margin is 15dp converted with system metrics, for example 45px at
        // density 3.
        val iconEndMarginEnd = if (item.iconEndMarginEnd != null) item.iconEndMarginEnd!!.toInt() else TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15F, Resources.getSystem().displayMetrics).toInt()
        val params = helper.getView<ImageView>(R.id.iv_icon_end).layoutParams as ConstraintLayout.LayoutParams
        params.marginEnd = iconEndMarginEnd
        helper.getView<TextView>(R.id.tv_menu).isSelected = true
        helper.getView<TextView>(R.id.tv_menu2).isSelected = true
      }

      ITEM_SPACE -> {
        //空白占位item
        item as SlideMenuSpaceBean
        helper.setBackgroundColor(R.id.menu_root, ContextCompat.getColor(mContext, item.bgColor))
        // When hidden, the divider is INVISIBLE, so the spacer keeps its height.
        helper.setVisible(R.id.line, item.isShowLine)
        // The same value is applied to both sides of the divider. A null margin leaves the
        // inflated or recycled margins in place.
        item.margin?.let {
          val params = helper.getView<View>(R.id.line).layoutParams as LinearLayout.LayoutParams
          params.marginStart = it.toInt()
          params.marginEnd = it.toInt()
        }
      }

      ITEM_TITLE -> {
        //分组标题
        item as SlideMenuTitleBean
        if (item.textRes != 0) {
          helper.setText(R.id.tv_menu, item.textRes)
        } else {
          helper.setText(R.id.tv_menu, item.text)
        }
        // A non-zero icon resource shows the icon, and 0 removes it.
        if (item.icon != 0) {
          helper.setGone(R.id.iv_icon, true)
          helper.setImageResource(R.id.iv_icon, item.icon)
        } else {
          helper.setGone(R.id.iv_icon, false)
        }

        item.titleMarginStart?.let {
          val params = helper.getView<TextView>(R.id.tv_menu).layoutParams as ConstraintLayout.LayoutParams
          params.marginStart = it.toInt()
        }

        // setMargins copies back the other three sides, so the top and bottom overrides can both
        // apply without undoing each other or the start margin.
        item.marginTop?.let {
          val params = helper.getView<TextView>(R.id.tv_menu).layoutParams as ConstraintLayout.LayoutParams
          params.setMargins(params.leftMargin, it.toInt(), params.rightMargin, params.bottomMargin)
        }

        item.marginBottom?.let {
          val params = helper.getView<TextView>(R.id.tv_menu).layoutParams as ConstraintLayout.LayoutParams
          params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, it.toInt())
        }

        helper.setBackgroundColor(R.id.menu_root, ContextCompat.getColor(mContext, item.bgColor))
      }

      ITEM_NAVI -> {
        item as SlideMenuNaviBean
        helper.setImageResource(R.id.iv_left, item.icon)
        // With no string resource the text is cleared, so a recycled row never shows a stale
        // label.
        if (item.textRes != 0) {
          helper.setText(R.id.tv_menu, item.textRes)
        } else {
          helper.setText(R.id.tv_menu, "")
        }
        // Registers iv_left as a child-click view, so taps on it reach the adapter's child-click
        // listener with this row's position.
        helper.addOnClickListener(R.id.iv_left)

        item.iconMarginStart?.let {
          val params = helper.getView<ImageView>(R.id.iv_left).layoutParams as ConstraintLayout.LayoutParams
          params.marginStart = it.toInt()
        }
      }
    }
  }
}
