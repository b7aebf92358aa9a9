/*
 * Binds onboarding pages from OnboardingItem: a title image, a picture, and a start button shown
 * only when the item carries a nonzero button resource. After each bind, adjustViewStyle rescales
 * three vertical margins in proportion to the screenHeight given at construction, so the spacing
 * follows the device height.
 */
package com.mimerex.user.adapter

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mimerex.user.R
import com.mimerex.user.bean.OnboardingItem

class OnboardingAdapter(data: MutableList<OnboardingItem>, val screenHeight: Int) :
    BaseQuickAdapter<OnboardingItem, BaseViewHolder>(R.layout.item_onboarding, data) {

    override fun convert(helper: BaseViewHolder, item: OnboardingItem) {
        helper.setImageResource(R.id.iv_title, item.title)
        helper.setImageResource(R.id.iv_img, item.img)
        // Zero means there is no button. Visibility is set both ways because holders are recycled.
        if (item.btn == 0) {
            helper.setVisible(R.id.iv_start, false)
        } else {
            helper.setImageResource(R.id.iv_start, item.btn)
            helper.setVisible(R.id.iv_start, true)
        }
        // Taps on the start button reach the adapter's child-click listener, which is registered
        // even when the button is hidden.
        helper.addOnClickListener(R.id.iv_start)
        adjustViewStyle(helper)
    }

    //设备高度不一致有的高有的低，适配
    fun adjustViewStyle(helper: BaseViewHolder) {
        val verSpace = helper.getView<View>(R.id.view_cursor_space)
        val verLp = verSpace.layoutParams as ConstraintLayout.LayoutParams
        // Each margin is a fixed count times screenHeight divided by 735, multiplied first so
        // integer division drops only the remainder. With screenHeight 1470 the space gets 262px
        // below, the title 134px above, and the image 50px above and 30px below.
        verLp.setMargins(0, 0, 0, 131 * screenHeight / 735)
        val title = helper.getView<ImageView>(R.id.iv_title)
        val titleLp = title.layoutParams as ConstraintLayout.LayoutParams
        titleLp.setMargins(0, 67 * screenHeight / 735, 0, 0)
        val img = helper.getView<ImageView>(R.id.iv_img)
        val imgLp = img.layoutParams as ConstraintLayout.LayoutParams
        imgLp.setMargins(0, 25 * screenHeight / 735, 0, 15 * screenHeight / 735)
    }
}
