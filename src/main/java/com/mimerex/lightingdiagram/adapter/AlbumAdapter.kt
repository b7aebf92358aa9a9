/*
 * Binds a list of image Uris to album cells: each cell loads its image into iv_img and shows the
 * selected icon only when its adapter position equals selectIndex.
 */
package com.mimerex.lightingdiagram.adapter

import android.net.Uri
import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mimerex.base.utils.ImageUtil
import com.mimerex.lightingdiagram.R

class AlbumAdapter(data: MutableList<Uri>) :
    BaseQuickAdapter<Uri, BaseViewHolder>(
        R.layout.item_album_image,
        data
    ) {

    /**
     * A value of -1 matches no position, so no cell shows as selected; setting this field does not
     * redraw cells that are already bound.
     */
    var selectIndex = -1

    override fun convert(helper: BaseViewHolder, item: Uri) {

        ImageUtil.load(helper.getView<View>(R.id.iv_img) as ImageView, item)

        if (helper.absoluteAdapterPosition == selectIndex) {
            helper.setImageResource(R.id.iv_select, R.drawable.ic_ld_list_select)
        } else {
            helper.setImageResource(R.id.iv_select, R.drawable.item_album_unselect)
        }

    }

}
