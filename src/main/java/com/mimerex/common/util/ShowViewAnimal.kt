/*
 * Opens and closes a side panel in 300 ms. pView is resized through its ConstraintLayout params
 * frame by frame by a ValueAnimator, while childView slides horizontally with a
 * TranslateAnimation. showChildView widens pView from 360dp to 377dp and lowers its height from
 * the full display height by 43dp. Meanwhile childView slides in from 360dp to the right and
 * becomes visible when the slide starts. hideChildView uses the show method's end values as its
 * start values, so it reverses a finished show without a jump, and it sets childView to GONE once
 * its slide ends.
 */
package com.mimerex.common.util

import android.animation.ValueAnimator
import android.app.Activity
import android.content.res.Resources
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import androidx.constraintlayout.widget.ConstraintLayout

object ShowViewAnimal {

    fun showChildView(activity: Activity, pView: View,childView: View) {
        //获取屏幕宽高，用于做计算（ dp转px公式：  dp * 分辩率比例dpi / 屏幕正常dpi）
        val dm = DisplayMetrics()
        // Only heightPixels is read from these metrics. All widths are fixed dp values.
        activity.windowManager.defaultDisplay.getMetrics(dm) //获取当前的宽高

        // The dp values are converted with system display metrics, not the activity's. At density
        // 3.0, 360dp is 1080px, 377dp is 1131px and 43dp is 129px.
        val startWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            360f,
            Resources.getSystem().displayMetrics
        )
        val startHeight = dm.heightPixels
        val endWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            377f,
            Resources.getSystem().displayMetrics
        )
        val endHeight = dm.heightPixels - TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            43f,
            Resources.getSystem().displayMetrics
        )
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 300
        // pView's parent must be a ConstraintLayout, or the cast throws on the first frame.
        animator.addUpdateListener { animation: ValueAnimator ->
            val mCurrentMis = animation.animatedValue as Float
            val mLayoutParams =
                pView.layoutParams as ConstraintLayout.LayoutParams
            // The animated fraction interpolates linearly and is truncated to whole pixels. At
            // density 3.0 with heightPixels 2000, fraction 0.5 gives width 1080 + 51 × 0.5 =
            // 1105.5, which becomes 1105. Height becomes 2000 + (1871 − 2000) × 0.5 = 1935.5,
            // which becomes 1935.
            mLayoutParams.width = (startWidth + (endWidth - startWidth) * mCurrentMis).toInt()
            mLayoutParams.height = (startHeight + (endHeight - startHeight) * mCurrentMis).toInt()
            // Assigning the params again requests a new layout, so the new size shows on each
            // frame.
            pView.setLayoutParams(mLayoutParams)
        }
        // Starting 360dp to the right, the same distance as the panel's starting width, makes
        // childView enter from the panel's edge and end at its own laid-out position. Y stays
        // fixed.
        val mShowActivityTranslateLeftIn = TranslateAnimation(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                360f,
                Resources.getSystem().displayMetrics
            ), 0f, 0f, 0f
        )
        mShowActivityTranslateLeftIn.duration = 300 //设置播放时间(毫秒)

        mShowActivityTranslateLeftIn.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                // Showing the view only when the slide begins keeps it from appearing at its final
                // spot for a frame before moving.
                childView.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animation?) {
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })

        // The slide and the size animator are started back to back, and both last 300 ms, so they
        // run together.
        childView.animation = mShowActivityTranslateLeftIn
        childView.startAnimation(mShowActivityTranslateLeftIn)
        animator.start()
    }

    /**
     * Reverse of showChildView: pView narrows from 377dp to 360dp and returns to full screen
     * height, while childView slides 288dp to the right.
     */
    fun hideChildView(activity: Activity, pView: View,childView: View) {
        //获取屏幕宽高，用于做计算（ dp转px公式：  dp * 分辩率比例dpi / 屏幕正常dpi）
        val dm = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(dm) //获取当前的宽高

        val startWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            377f,
            Resources.getSystem().displayMetrics
        )
        val startHeight = dm.heightPixels - TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            43f,
            Resources.getSystem().displayMetrics
        )
        val endWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            360f,
            Resources.getSystem().displayMetrics
        )
        val endHeight = dm.heightPixels
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 300
        animator.addUpdateListener { animation: ValueAnimator ->
            val mCurrentMis = animation.animatedValue as Float
            val mLayoutParams =
                pView.layoutParams as ConstraintLayout.LayoutParams
            mLayoutParams.width = (startWidth + (endWidth - startWidth) * mCurrentMis).toInt()
            mLayoutParams.height = (startHeight + (endHeight - startHeight) * mCurrentMis).toInt()
            pView.setLayoutParams(mLayoutParams)
        }
        // The slide goes from 0 to 288dp. Without fillAfter the view would jump back to its layout
        // position when the animation ends, which the GONE below hides.
        val mShowActivityTranslateLeftOut = TranslateAnimation(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                0f,
                Resources.getSystem().displayMetrics
            ), TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                288f,
                Resources.getSystem().displayMetrics
            ), 0f, 0f
        )
        mShowActivityTranslateLeftOut.duration = 300

        mShowActivityTranslateLeftOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                // Hiding only after the slide ends keeps childView visible while it moves out.
                childView.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        childView.animation = mShowActivityTranslateLeftOut
        childView.startAnimation(mShowActivityTranslateLeftOut)
        animator.start()

    }
}
