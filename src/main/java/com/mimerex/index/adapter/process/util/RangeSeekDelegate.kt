/*
 * Connects a two-thumb range seek view to a target device. initView reads bounds from a string
 * map, filling in defaults, and passes them to the view. initListener registers the view
 * callbacks. On each thumb move the immediate callbacks fire, while the throttled leftChange and
 * rightChange fire only after more than the device's command gap has passed. Before a touch starts
 * or a toggle changes, the undo manager's temporary state is reset to the current config root.
 */
package com.mimerex.index.adapter.process.util

import com.mimerex.base.utils.LogUtil
import com.mimerex.base.utils.getItem
import com.mimerex.common.widget.control.RangeSeekView
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.nanhelper.FullCmdUtil
import com.mimerex.common.interfaces.ISeek

object  RangeSeekDelegate {
    fun initView(seek: RangeSeekView, values: Map<String, String?>, unit: String, titleId: Int, iSeek: ISeek) {
        seek.setTitle(titleId)
        val max = values.getItem("max", 100)!!
        val min = values.getItem("min", 0)!!
        val step = values.getItem("step", 1)!!
        // The thumbs default to the bounds, so an empty map gives 0..100 with step 1 and the
        // thumbs at both ends.
        val minItem = values.getItem("minItem", min)!!
        val maxItem = values.getItem("maxItem", max)!!

        seek.initData(max, min, minItem, maxItem, step, unit, iSeek)

    }
    fun initListener(
        device: TargetDevice,
        seek: RangeSeekView,
        leftChange: (r: Int) -> Unit,
        rightChange: (l: Int) -> Unit,
        stopTouch: (position: Int, isTouchUp: Boolean) -> Unit,
        changeByUser: (progressPercent: Int, byUser: Int) -> Unit,
        rightChangeImmediately: ((Int) -> Unit)? = null,
        leftChangeImmediately: ((Int) -> Unit)? = null
    ) {
        // These hold the positions from the previous event, and -1 means no event yet, so the
        // first throttled event also sends the other thumb.
        var left = -1
        var right = -1
        // The throttle clock starts at registration. With a 50 ms gap, an event 30 ms later is
        // dropped because 30 is not more than 50.
        var time = System.currentTimeMillis()
        seek.setSeekChange { i, i2, lefting ->

            if (!lefting) {
                rightChangeImmediately?.invoke(i2)
            } else {
                leftChangeImmediately?.invoke(i)
            }
            // Throttle commands to the device's command gap; the other thumb is only resent if it moved
            val now = System.currentTimeMillis()
            if (now - time > device.commandGapTime) {
                LogUtil.d("time=${System.currentTimeMillis() - time}")
                time = System.currentTimeMillis()
                if (lefting) {
                    leftChange.invoke(i)
                    if (right != i2) {
                        rightChange.invoke(i2)
                    }

                } else {
                    right = i2
                    rightChange.invoke(i2)
                    if (left != i) {
                        leftChange.invoke(i)
                    }
                }
            }
            // These update on every event, including dropped ones, so the other-thumb check
            // compares against the previous event, not the last value sent.
            left = i
            right = i2
        }
        seek.setStopTouch { progress, isTouchUp ->
            stopTouch.invoke(progress, isTouchUp)
        }
        seek.setChangeByUser { progressPercent, isbyuser ->
            changeByUser.invoke(progressPercent, isbyuser)
        }
        // With no undo manager the call is skipped.
        seek.setBeforeTouchStart {
            device.redoAndUndoManger?.resetTemp(
                FullCmdUtil.getConfigRoot()
            )
        }
        seek.setBeforeToggleChange {
            device.redoAndUndoManger?.resetTemp(
                FullCmdUtil.getConfigRoot()
            )
        }

    }
}
