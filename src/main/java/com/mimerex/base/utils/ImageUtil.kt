package com.mimerex.base.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.ImageView
import java.io.File

object ImageUtil {
    /** Shows item in iv: a Bitmap, a drawable id, a file path, a File or a Uri. */
    fun load(iv: ImageView, item: Any) {
        when (item) {
            is Bitmap -> iv.setImageBitmap(item)
            is Int -> iv.setImageResource(item)
            is File -> iv.setImageBitmap(BitmapFactory.decodeFile(item.absolutePath))
            is Uri -> iv.setImageURI(item)
            else -> iv.setImageBitmap(BitmapFactory.decodeFile(item.toString()))
        }
    }
}
