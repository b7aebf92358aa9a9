/*
 * Extends the HSI row with one more slider. `mount` first lets `HsiProcess` bind its own views,
 * then binds `seek_white` to the `OPT_WHITE` child. Camera frames go to the inherited
 * `processFrames`. `getBitmap` passes the preview bitmap to `sampleCenterColor`.
 */
package com.mimerex.index.adapter.process

import android.graphics.Color
import androidx.camera.core.ImageProxy
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.common.widget.control.SingleSeekView
import com.mimerex.index.R
import com.mimerex.index.bean.control.TargetDevice
import kotlinx.coroutines.channels.Channel

/**
 * HSI plus white: the HSI panel with one more slider for the white share (child OPT_WHITE,
 * 0..100 %), which sends that child's cmd.
 */
class HsiwProcess(owner: LifecycleOwner?, scope: LifecycleCoroutineScope?) : HsiProcess(owner, scope) {
    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        super.mount(device, helper, item)
        // The trailing lambda is empty, so a change of this slider does nothing beyond what
        // `initSeek` itself does.
        initSeek(helper, helper.getView<SingleSeekView>(R.id.seek_white), child("OPT_WHITE"), com.mimerex.common.R.string.ctl_white,
            100, 0, 0, "%", listOf(Color.parseColor("#1C1F28"), Color.WHITE)) {}
    }

    override suspend fun consumeFrames(queue: Channel<ImageProxy>) = processFrames(queue)

    override suspend fun getBitmap() {
        // When `previewBitmap` returns null, nothing is sampled.
        previewBitmap()?.let { sampleCenterColor(it) }
    }
}
