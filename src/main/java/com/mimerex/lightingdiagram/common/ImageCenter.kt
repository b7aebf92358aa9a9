/*
 * Keeps decoded bitmaps in memory for reuse, in two caches. Named images are decoded off the main
 * thread by the suspend loaders and stored in imgPool, then read back as they are, scaled by a
 * factor or zoomed to a size. Drawable resources are cached by resource id in resourcePool. init
 * must run before getImageResource, which reads the stored context.
 */
package com.mimerex.lightingdiagram.common

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.TypedValue

import com.mimerex.base.utils.LogUtil
import com.mimerex.common.util.getImage
import com.mimerex.lightingdiagram.uitls.ZoomImageUtils

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ImageCenter {

    /**
     * Keyed by the caller's name: the file name in loadImage and the asset path in loadAssetImage.
     * A later load under the same name replaces the earlier bitmap.
     */
    internal var imgPool = mutableMapOf<String, Bitmap>()

    /**
     * Held weakly, so getImageResource fails on the !! if the context has been collected, and
     * fails before init because the lateinit field is unset.
     */
    private lateinit var context: WeakReference<Context>

    private var resourcePool = mutableMapOf<Int, Bitmap>()

    fun init(context: Context) {
        this.context = WeakReference(context)
    }

    fun getImage(name: String): Bitmap? {
        if (imgPool.containsKey(name)) {
            return imgPool[name]!!
        }
        return null
    }

    /**
     * The width is in dp and is turned into pixels with system metrics, so 100 dp at density 2.0
     * asks for 200 px. The cache key ignores width, so a later call with another width gets the
     * first bitmap. With usePool false a new image is still built and replaces the cached one.
     */
    fun getImageResource(bitmap: Int, width: Int, usePool: Boolean = true): Bitmap {
        if (resourcePool.containsKey(bitmap) && usePool) {
            return resourcePool[bitmap]!!
        }
        val image =
            getImage(
                context.get()!!.resources,
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    width.toFloat(),
                    Resources.getSystem().displayMetrics
                ).toInt(), bitmap
            )
        resourcePool[bitmap] = image

        return image

    }

    /**
     * Builds a new filtered bitmap on each call, with each side truncated: a 200x100 image at
     * scale 0.5 gives 100x50.
     */
    fun getImageScale(name: String, scale: Float): Bitmap? {
        if (imgPool.containsKey(name)) {
            val rawWidth = imgPool[name]!!.width
            val rawHeight = imgPool[name]!!.height
            return Bitmap.createScaledBitmap(
                imgPool[name]!!,
                (rawWidth * scale).toInt(),
                (rawHeight * scale).toInt(),
                true
            )
        }
        return null
    }

    fun getImageBySize(name: String, width: Int, height: Int): Bitmap? {
        if (imgPool.containsKey(name)) {
            return ZoomImageUtils.zoomBitmap(imgPool[name]!!, width, height)
        }
        return null
    }

    /**
     * Same lookup as getImage: the pooled bitmap itself, not a copy.
     */
    fun getImageByOriginalSize(name: String): Bitmap? {
        if (imgPool.containsKey(name)) {
            return imgPool[name]!!
        }
        return null
    }


    /**
     * If decodeFile returns null the pool is left as it was, so getImage keeps returning null or
     * an earlier bitmap for this name.
     */
    suspend fun loadImage(path: String, name: String, width: Int) {
        LogUtil.d("loadImage:$path,name=$name")
        withContext(Dispatchers.IO) {
            // Decode the file and keep it in the pool under the given name
            BitmapFactory.decodeFile(path)?.let { imgPool[name] = it }
        }
    }


    /**
     * A missing asset makes assets.open throw, and the exception propagates to the caller.
     */
    suspend fun loadAssetImage(context: Context, name: String) {
        withContext(Dispatchers.IO) {
            // Decode the asset and keep it in the pool under its asset name
            context.assets.open(name).use { stream ->
                BitmapFactory.decodeStream(stream)?.let { imgPool[name] = it }
            }
        }
    }

}
