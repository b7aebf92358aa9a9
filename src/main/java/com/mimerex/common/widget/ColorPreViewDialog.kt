/*
 * Popup that shows the back camera preview and live-reads the hue and saturation at the preview's
 * centre. init looks up the views and asks for camera permission, then either starts the camera or
 * dismisses. startCamera builds an analysis use case whose per-frame callback hops to the UI
 * thread to sample the preview bitmap. Once the camera provider future resolves, bindPreview binds
 * preview and analysis to the host lifecycle. dismiss unbinds these use cases and shuts down the
 * analysis executor.
 */
package com.mimerex.common.widget

import android.Manifest
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.Size
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import com.luck.picture.lib.thread.PictureThreadUtils
import com.mimerex.base.widget.pop.BasePopWindow
import com.mimerex.common.R
import com.permissionx.guolindev.PermissionX
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ColorPreViewDialog(context: Context, val pWidth: Int) : BasePopWindow(context) {

    private lateinit var preview: PreviewView

    private lateinit var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>

    private lateinit var imageAnalysis: ImageAnalysis

    private var cameraExecutor: ExecutorService? = null

    private lateinit var tvHue: TextView

    private lateinit var tvSat: TextView

    private var mCamera:Camera? = null

    private lateinit var previewUseCase: Preview

    private var isTaked = false

    private var selectColor = 0

    private var selectHue = 0

    private var selectSat = 0

    var onColorSelected:((color:Int,hue:Int,sat:Int)->Unit)? = null

    override fun createView() {

    }

    override fun getLayoutId(): Int {
        return R.layout.view_dialog_color_preview
    }


    fun init() {
        preview = findViewById(R.id.preview)
        tvHue = findViewById(R.id.tv_hue)
        tvSat = findViewById(R.id.tv_sat)

        // context must be a FragmentActivity, or this cast throws. If permission is refused, the
        // popup closes without touching the camera.
        PermissionX.init(context as FragmentActivity)
            .permissions(Manifest.permission.CAMERA)
            .request { allGranted, grantedList, deniedList ->
                if (allGranted) {
                    startCamera()
                } else {
                    dismiss()
                }
            }
    }

    private fun startCamera() {
        cameraProviderFuture = ProcessCameraProvider.getInstance(preview.context)
        // The main executor posts this listener, so even an already-resolved provider is handled
        // after startCamera returns. By then imageAnalysis, which bindPreview needs, has been
        // assigned.
        cameraProviderFuture.addListener(Runnable {
            // Used to bind the lifecycle of cameras to the lifecycle owner
            val cameraProvider = cameraProviderFuture.get()
            bindPreview(cameraProvider)

        }, ContextCompat.getMainExecutor(preview.context))

        cameraExecutor = Executors.newSingleThreadExecutor()

        // KEEP_ONLY_LATEST drops frames that arrive while the analyzer is busy. 1280x720 is only a
        // target, and CameraX may pick the nearest supported size.
        imageAnalysis = ImageAnalysis.Builder()
            .setTargetResolution(Size(1280, 720))
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()

        // The frame's own pixels are not read here. Each frame only triggers a sample of the
        // PreviewView's bitmap on the UI thread.
        imageAnalysis.setAnalyzer(cameraExecutor!!, ImageAnalysis.Analyzer { image ->

            val rotationDegrees = image.imageInfo.rotationDegrees
            PictureThreadUtils.runOnUiThread {
                getBitmap()
            }

            // Closing the image lets ImageAnalysis deliver the next frame. It happens right after
            // posting, without waiting for the UI sampling.
            image.close()
        })
    }

    private fun bindPreview(
        cameraProvider: ProcessCameraProvider
    ) {
        previewUseCase = Preview.Builder().build()
        val cameraSelector = CameraSelector.Builder()
            .requireLensFacing(CameraSelector.LENS_FACING_BACK)
            .build()
        previewUseCase.setSurfaceProvider(preview!!.surfaceProvider)
        // The camera is bound to the context's lifecycle, so dismiss unbinds it.
        mCamera = cameraProvider.bindToLifecycle(
            context as LifecycleOwner, cameraSelector, imageAnalysis, previewUseCase
        )
    }

    private fun getBitmap() {
        //拿到预览窗口的那一帧bitmap
        if (!isTaked) {
            // PreviewView.bitmap is null until the preview is streaming, and such frames are
            // skipped.
            val bitmap = preview.bitmap
            if (bitmap != null) {
                // Samples one centre pixel, for example (540, 960) in a 1080x1920 bitmap.
                val pixel = bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)

                val hsv = floatArrayOf(1.0f,1.0f,1.0f)

                // colorToHSV overwrites all three entries, so their initial values don't matter.
                Color.colorToHSV(pixel,hsv)
                // Hue is in degrees from 0 to 360 and is truncated. Saturation runs from 0 to 1
                // and is shown as a truncated percentage, so 0.456 shows as 45%.
                tvHue.text = hsv[0].toInt().toString()

                tvSat.text = "${(hsv[1]*100).toInt()}%"
            }
        }
    }

    private fun getGradientDrawable(color: Int): GradientDrawable {
        val gd = GradientDrawable()
        gd.cornerRadius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            6f,
            Resources.getSystem().displayMetrics
        )

        gd.setColor(color)

        return gd
    }

    override fun dismiss() {
        // Unbinding only when a camera was bound avoids reading lateinit fields that are never set
        // when permission is refused. get() does not block here, because binding already waited
        // for the provider.
        mCamera?.let { cameraProviderFuture.get().unbind(imageAnalysis, previewUseCase) }
        // The executor is null if the camera never started, so the safe call skips it.
        cameraExecutor?.shutdown()
        super.dismiss()
    }

    override fun showAsDropDown(anchor: View?) {
        // The width is set right before each drop-down show, so every show uses pWidth.
        setWidth(pWidth)
        super.showAsDropDown(anchor)
    }
}
