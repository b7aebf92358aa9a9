/*
 * Shows a back-camera preview, samples the pixel at its centre on every analysis frame, and
 * displays that colour with its hue and saturation; a take button freezes one sample, and done
 * hands it to the caller through the shared onColorSelected callback. Camera permission is
 * requested in initData. On grant, startCamera builds the analysis use case and binds it with the
 * preview once the provider future completes. Each frame posts getBitmap to the UI thread. isTaked
 * blocks live sampling and zoom until retry clears it, and isAnswered keeps onDestroy from
 * reporting cancel after an answer was already given.
 */
package com.mimerex.common.ui

import android.Manifest
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.Size
import android.view.View
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import com.google.common.util.concurrent.ListenableFuture
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.base.base.BaseViewBAty
import com.mimerex.base.base.BaseViewModel
import com.mimerex.common.R
import com.mimerex.common.databinding.ActivityColorPreviewBinding
import com.permissionx.guolindev.PermissionX
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ColorPreViewAty: BaseViewBAty<ActivityColorPreviewBinding, BaseViewModel>() {

    /**
     * Assigned only in startCamera, so it is uninitialized until camera permission is granted.
     */
    private lateinit var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>

    private val quickDrawable = QuickDrawable()

    private var cameraExecutor: ExecutorService? = null

    /**
     * The frozen sample from the take button; done reports these three values, which stay 0 if
     * nothing was taken.
     */
    private var selectColor = 0
    private var selectHue = 0
    private var selectSat = 0
    private var isAnswered = false

    /**
     * Shown in the header only when ch is non-empty, so both must be set before initData runs.
     */
    var name = ""
    var ch = ""
    companion object{
        /**
         * Stored in the companion, so they are shared by every instance and outlive the activity;
         * the caller sets them before launching, and each answer path invokes at most one of them.
         */
        var onColorSelected:((Int, Int, Int)->Unit)? = null
        var onCancel:(()-> Unit)? = null
    }

    override fun initUI() {
        super.initUI()
        // The take, zoom and retry buttons get a transparent fill with a dark border, while done
        // is filled blue.
        quickDrawable.color(0).border(1).borderColor(ContextCompat.getColor(this,R.color.cDark3))
            .corner(29).into(binding.ivTake)
        quickDrawable.color(0).border(1).borderColor(ContextCompat.getColor(this,R.color.cDark3))
            .corner(29).into(binding.ivZoom)
        quickDrawable.color(0).border(1).borderColor(ContextCompat.getColor(this,R.color.cDark3))
            .corner(29).into(binding.ivRetry)
        quickDrawable.color(ContextCompat.getColor(this,R.color.colorBaseBlue))
            .corner(29)
            .into(binding.ivDone)
    }

    override fun initData() {
        super.initData()
        // A denial finishes the activity with isAnswered still false, so onDestroy then reports
        // onCancel.
        PermissionX.init(this)
            .permissions(Manifest.permission.CAMERA)
            .request { allGranted, grantedList, deniedList ->
                if (allGranted) {
                    startCamera()
                } else {
                    finish()
                }
            }

        if (ch != "") {
            binding.tvName.text = name
            binding.tvCh.text = "CH:$ch"
        }

        initListener()
    }

    private fun initListener(){
        binding.ivReturn.setOnClickListener {
            isAnswered = true
            onCancel?.invoke()
            finish()
        }

        // Toggles between 1x and 2x zoom; clicks are ignored while a sample is frozen, and the
        // zoom call is skipped if the camera is not bound yet.
        binding.ivZoom.setOnClickListener {
            if (!isTaked) {
                if (zoomState == 0) {
                    zoomState = 1
                    binding.ivZoom.setImageResource(R.drawable.ic_zoom_in)
                    mCamera?.cameraControl?.setZoomRatio(2F)
                } else {
                    zoomState = 0
                    binding.ivZoom.setImageResource(R.drawable.ic_zoom_out)
                    mCamera?.cameraControl?.setZoomRatio(1F)
                }
            }
        }

        binding.ivTake.setOnClickListener {
            // The preview bitmap is null until the preview has rendered a frame, in which case the
            // click does nothing and isTaked stays false.
            if (isTaked == false) {
                val bitmap = binding.preview.bitmap

                if (bitmap != null) {
                    isTaked = true
                    // Samples the exact centre, e.g. a 1080x1920 bitmap gives pixel (540, 960).
                    val color = bitmap.getPixel(bitmap.width / 2,bitmap.height / 2)
                    binding.vColor.setBackgroundColor(color)
                    val hsv = floatArrayOf(1F, 1F, 1F)
                    // 转换为HSV
                    Color.colorToHSV(color, hsv)

                    // Hue runs 0 to 360 and is truncated; saturation 0..1 is scaled and truncated,
                    // so 0.456 shows as 45%.
                    binding.tvHue.text = "H:${hsv[0].toInt()}"
                    binding.tvSat.text = "S:${(hsv[1] * 100).toInt()}%"

                    // The captured frame is laid over the live preview so the user sees exactly
                    // what was sampled.
                    binding.ivBitmap.setImageBitmap(bitmap)
                    binding.ivBitmap.visibility = View.VISIBLE

                    selectColor = color
                    selectHue = hsv[0].toInt()
                    selectSat = (hsv[1] * 100).toInt()

                    showDoneBtn()
                }
            }
        }

        binding.ivDone.setOnClickListener {
            isAnswered = true
            onColorSelected?.invoke(selectColor,selectHue,selectSat)
            finish()
        }

        binding.ivRetry.setOnClickListener {
            // Clearing isTaked lets getBitmap resume live updates and re-enables zoom; the last
            // selected values stay until the next take.
            isTaked = false
            binding.ivBitmap.visibility = View.GONE

            hideDoneBtn()
        }
    }

    private fun showDoneBtn(){
        binding.ivRetry.setVisibility(View.VISIBLE)
        binding.ivDone.setVisibility(View.VISIBLE)
        binding.ivTake.setVisibility(View.INVISIBLE)
        // The dark tint marks zoom as inactive while a sample is frozen.
        binding.ivZoom.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this,R.color.cDark3))
    }

    private fun hideDoneBtn(){
        binding.ivRetry.setVisibility(View.INVISIBLE)
        binding.ivDone.setVisibility(View.INVISIBLE)
        binding.ivTake.setVisibility(View.VISIBLE)
        binding.ivZoom.imageTintList = ColorStateList.valueOf(Color.WHITE)
    }

    private fun startCamera() {
        cameraProviderFuture = ProcessCameraProvider.getInstance(this@ColorPreViewAty)
        // The listener runs on the main executor, so bindPreview touches views and binds the
        // camera on the UI thread.
        cameraProviderFuture.addListener({
            val cameraProvider = cameraProviderFuture.get()
            bindPreview(cameraProvider)
        }, ContextCompat.getMainExecutor(this@ColorPreViewAty))

        cameraExecutor = Executors.newSingleThreadExecutor()

        // Frame contents are never read; the analyzer serves only as a per-frame trigger for
        // sampling the preview bitmap.
        imageAnalysis = ImageAnalysis.Builder()
            .setTargetResolution(Size(1280, 720)) //输出预览图像尺寸
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST) //仅将最新图像传送到分析仪，并在分析仪忙时阻止图像进入队列。
            .build()
        imageAnalysis.setAnalyzer(cameraExecutor!!) { imageProxy ->
            val rotationDegrees = imageProxy.imageInfo.rotationDegrees
            runOnUiThread {
                getBitmap()
            }
            // The frame must be closed, or KEEP_ONLY_LATEST delivers no further frames and live
            // sampling stops.
            imageProxy.close()
        }
    }

    private lateinit var imageAnalysis: ImageAnalysis
    private var isTaked = false
    private var mCamera: Camera? = null

    private var zoomState = 0

    private fun bindPreview(cameraProvider: ProcessCameraProvider) {
        val preview = Preview.Builder()
            .build()
        val cameraSelector: CameraSelector = CameraSelector.Builder()
            .requireLensFacing(CameraSelector.LENS_FACING_BACK) // 后置相机
            .build()
        preview.setSurfaceProvider(binding.preview.getSurfaceProvider()) // 链接到preview

        // Binding to the activity lifecycle lets CameraX start and stop the camera with it; the
        // returned camera is kept for zoom control.
        mCamera = cameraProvider.bindToLifecycle(
            this, cameraSelector, imageAnalysis, preview
        )
    }

    private fun getBitmap() {
        if (isTaked == false) {
            val bitmap = binding.preview.bitmap
            bitmap?.let {
                val bitmapColor = it.getPixel(it.width / 2,it.height / 2)
                // Live samples fill a GradientDrawable, while the take button sets the colour
                // directly.
                binding.vColor.setBackgroundDrawable(getGradientDrawable(bitmapColor))
                val hsv = floatArrayOf(1F, 1F, 1F)
                // 转换为HSV
                Color.colorToHSV(bitmapColor, hsv)
                binding.tvHue.text = "H:${hsv[0].toInt()}"
                binding.tvSat.text = "S:${(hsv[1] * 100).toInt()}%"
            }
        }
    }

    private fun getGradientDrawable(color: Int): GradientDrawable {
        val gd = GradientDrawable()
        gd.setColor(color)
        return gd
    }

    /**
     * onCancel runs on destroy unless done or return has already answered the caller.
     */
    override fun onDestroy() {
        if (!isAnswered) onCancel?.invoke()
        super.onDestroy()
        // Shutting down the analyzer executor stops further frame callbacks from posting UI work.
        cameraExecutor?.shutdown()
    }
}
