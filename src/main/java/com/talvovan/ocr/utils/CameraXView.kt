/*
 * Wraps CameraX for one lifecycle owner and PreviewView: startCamera binds a preview, a
 * full-quality still capture and a frame analysis use case on the back camera, then installs touch
 * gestures for pinch zoom, tap focus and double-tap zoom. Binding happens asynchronously on the
 * main thread, so imageCapture, cameraControl and cameraInfo stay null until the first bind
 * succeeds. setFlashMode rebinds everything because the flash mode is fixed when the capture use
 * case is built. Camera resources are released through the lifecycle owner, while onDestroy only
 * shuts down the internal executor.
 */
package com.talvovan.ocr.utils

import android.content.Context
import android.util.Log
import android.util.Size
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.core.ZoomState
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class CameraXView(
    private val context: Context,
    private val owner: LifecycleOwner,
    private val previewView: PreviewView
) {

    /**
     * Replaced on every bind; null until the first provider callback has run.
     */
    private var imageCapture: ImageCapture? = null

    private val cameraExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    private var flashMode = ImageCapture.FLASH_MODE_OFF
    // Select back camera as a default
    private val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
    private var cameraInfo: CameraInfo? = null
    /**
     * Public so callers can drive zoom or focus directly; it is null before binding succeeds or
     * when binding threw.
     */
    var cameraControl: CameraControl? = null
    val Tag = "CameraXView"

    fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(context)

        // The provider future completes asynchronously; this listener runs on the main executor,
        // where CameraX use cases must be bound.
        cameraProviderFuture.addListener(Runnable {
            // Used to bind the lifecycle of cameras to the lifecycle owner
            val cameraProvider: ProcessCameraProvider = cameraProviderFuture.get()

            // Preview
            val preview = Preview.Builder()
                    .build()
                    .also {
                        it.setSurfaceProvider(previewView.surfaceProvider)
                    }

            imageCapture = ImageCapture.Builder()
                    .setFlashMode(flashMode)
                    .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                    .build()

            // KEEP_ONLY_LATEST keeps just the newest frame while an earlier one is still held, at
            // a requested 1920x1080 resolution.
            val imageAnalyzer = ImageAnalysis.Builder()
                    .setTargetResolution(Size(1920, 1080))
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                    .build()

            try {
                // Unbind use cases before rebinding
                cameraProvider.unbindAll()

                // Bind use cases to camera
                val camera = cameraProvider.bindToLifecycle(
                        owner, cameraSelector, preview, imageCapture, imageAnalyzer)
                cameraControl = camera.cameraControl
                cameraInfo = camera.cameraInfo
                // The touch listener reads cameraInfo's zoom state, so it is installed only after
                // a successful bind and is installed again after every rebind.
                initCameraListener()
            } catch (exc: Exception) {
                Log.e(Tag, "Use case binding failed", exc)
            }

        }, ContextCompat.getMainExecutor(context))
    }

    fun setFlashMode(flashMode: Int) {
        // The new mode takes effect only through the fresh ImageCapture that startCamera builds.
        this.flashMode = flashMode
        startCamera()
    }

    fun takePicture(listener: OnTakePictureListener) {
        // Returns without calling the listener when no bind has completed yet.
        val imageCapture: ImageCapture = imageCapture ?: return
        val photoFile = getSavePath()
        val outputOptions: ImageCapture.OutputFileOptions = ImageCapture.OutputFileOptions.Builder(photoFile).build()
        // Both callbacks run on the main thread, and the target file is passed to onError as well
        // as onSuccess.
        imageCapture.takePicture(outputOptions, ContextCompat.getMainExecutor(context), object : ImageCapture.OnImageSavedCallback {
            override fun onError(exc: ImageCaptureException) {
                listener.onError(exc.message ?: "保存失败", photoFile)
                Log.e(Tag, "Photo capture failed: ${exc.message}", exc)
            }

            override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                listener.onSuccess(photoFile)
                Log.e("lg","拍照成功，保存路径: ${photoFile.absoluteFile}")

            }

        })
    }


    private fun initCameraListener() {
        val zoomState: LiveData<ZoomState> = cameraInfo?.zoomState as LiveData<ZoomState>
        val viewTouchListener = CameraXPreviewViewTouchListener(context)
        viewTouchListener.setCustomTouchListener(object : CameraXPreviewViewTouchListener.CustomTouchListener {
            override fun zoom(delta: Float) {
                Log.e(Tag, "缩放------------")
                // Pinch scales the current ratio, e.g. a ratio of 2.0 with a delta of 1.1 requests
                // 2.2; nothing happens until the zoom state holds a value.
                zoomState.value?.let {
                    val ratio = it.zoomRatio
                    cameraControl?.setZoomRatio(ratio * delta)
                }
            }

            override fun click(x: Float, y: Float) {
                Log.e(Tag, "点击对焦------------")
                val factory = previewView.meteringPointFactory
                val point = factory.createPoint(x, y)
                // Focuses at the tapped preview point using autofocus only; the auto-cancel
                // returns the camera to its default focus after 3 seconds.
                val action: FocusMeteringAction = FocusMeteringAction.Builder(
                        point, FocusMeteringAction.FLAG_AF) // 只使用AF，不使用AE、AWB
                        .setAutoCancelDuration(3, TimeUnit.SECONDS)
                        .build()
                val future = cameraControl!!.startFocusAndMetering(action)
                // Runs on the main thread once the request completes, and any failure is only
                // logged.
                future.addListener(Runnable {
                    try {
                        val result = future.get()
                        Log.e(Tag, "对焦结果====" + result.isFocusSuccessful)
                    } catch (exc: Exception) {
                        Log.e(Tag, "Focus and metering did not complete", exc)
                    }
                }, ContextCompat.getMainExecutor(context))
            }

            override fun longPress(x: Float, y: Float) {
            }

            override fun doubleClick(x: Float, y: Float) {
                Log.e(Tag, "双击------------")
                val currentZoomRatio = zoomState.value!!.zoomRatio
                // Toggles the zoom: any ratio above the minimum resets linear zoom to 0, otherwise
                // it jumps to 0.5, halfway along the linear range.
                if (currentZoomRatio > zoomState.value!!.minZoomRatio) {
                    cameraControl!!.setLinearZoom(0f)
                } else {
                    cameraControl!!.setLinearZoom(0.5f)
                }
            }
        })
        previewView.setOnTouchListener(viewTouchListener)
    }

    /**
     * Implemented by callers of takePicture to receive either the saved file or an error message.
     */
    interface OnTakePictureListener {
        fun onSuccess(file: File)
        fun onError(msg: String, file: File)
    }

    fun onDestroy() {
        cameraExecutor.shutdown()
    }

}
