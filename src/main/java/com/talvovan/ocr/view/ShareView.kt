/*
 * Renders a certificate record into a shareable bitmap without putting anything on screen. The
 * Activity overload of createBitmap inflates a detached layout and sizes and places it by hand. It
 * then uses secondEventType to pick one of three image areas, loads the images with getBitmap, and
 * sizes the matching ImageView through one of the set…ViewSize helpers. Once a branch has its
 * images, it hands the root to shareView, which waits 800 ms on a Timer, snapshots the root with
 * the View overload of createBitmap and passes the result to ShareCallback. The watermark is set
 * after the snapshot is scheduled, so it depends on that delay to be in place first.
 */
package com.talvovan.ocr.view

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.talvovan.base.utils.EmptyUtil
import com.talvovan.base.utils.showToast
import com.talvovan.ocr.R
import com.talvovan.ocr.entity.CertificateEntity
import com.talvovan.ocr.utils.createMarkBitmap
import com.talvovan.ocr.utils.dip2px
import com.talvovan.ocr.utils.getBitmap
import java.util.Timer
import java.util.TimerTask

/**
 * 分享View
 */
object ShareView {

    /**
     * 创建图片
     * @param context 上下文
     * @param data 数据对象
     * @param callback 回调
     */
    fun createBitmap(context: Activity, data: CertificateEntity, callback: ShareCallback) {
        // Inflated with no parent, so it never gets a window layout pass; every measure and layout
        // below is done by hand and has to finish before the snapshot.
        val rootView = LayoutInflater.from(context).inflate(R.layout.view_certificate_display_layout, null)
        val llIDLayout = rootView.findViewById<LinearLayout>(R.id.ll_IDLayout)
        val ivIDFront = rootView.findViewById<ImageView>(R.id.iv_IDFront)
        val ivIDBack = rootView.findViewById<ImageView>(R.id.iv_IDBack)
        val ivPassport = rootView.findViewById<ImageView>(R.id.iv_passport)
        val ivBusinessLicense = rootView.findViewById<ImageView>(R.id.iv_business_license)
        val ivMark = rootView.findViewById<ImageView>(R.id.iv_mark)
        val space = rootView.findViewById<View>(R.id.space)

        // All three image areas start hidden, and only the branch matching secondEventType turns
        // one back on.
        llIDLayout.visibility = View.GONE
        ivPassport.visibility = View.GONE
        ivBusinessLicense.visibility = View.GONE

        // Fixes the root to an exact size from dp_335 by dp_473; the snapshot bitmap takes these
        // measured dimensions, so changing them changes the shared image size.
        rootView.measure(
            View.MeasureSpec.makeMeasureSpec(context.dip2px(context.resources.getDimension(R.dimen.dp_335)).toInt(), View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(context.dip2px(context.resources.getDimension(R.dimen.dp_473)).toInt(), View.MeasureSpec.EXACTLY)
        )
        rootView.layout(0, 0, rootView.measuredWidth, rootView.measuredHeight)
        // The root pass above ran while this layout was GONE, so it got no size from it. Measuring
        // it and placing it over the whole root gives the ID images a parent whose origin matches
        // the root, which the centering math in setIDViewSize and setBankViewSize assumes.
        llIDLayout.measure(
            View.MeasureSpec.makeMeasureSpec(context.dip2px(context.resources.getDimension(R.dimen.dp_335)).toInt(), View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(context.dip2px(context.resources.getDimension(R.dimen.dp_473)).toInt(), View.MeasureSpec.EXACTLY)
        )
        llIDLayout.layout(0, 0, rootView.measuredWidth, rootView.measuredHeight)

        // Types 24 and 23 read only imageUrl[0]. If getBitmap returns null for any image a branch
        // needs, no snapshot is scheduled and the callback never fires.
        when (data.secondEventType) {
            24 -> {
                ivPassport.visibility = View.VISIBLE
                getBitmap(data.imageUrl[0])?.let {
                    setPassportViewSize(context, it, rootView, ivPassport)
                    shareView(callback, rootView)
                }
            }
            23 -> {
                ivBusinessLicense.visibility = View.VISIBLE
                getBitmap(data.imageUrl[0])?.let {
                    setLicenseViewSize(context, it, rootView, ivBusinessLicense)
                    shareView(callback, rootView)
                }
            }
            else -> {
                llIDLayout.visibility = View.VISIBLE
                // The back image and spacer are shown only for exactly two URLs; one URL, or three
                // or more, takes the single-image path, which uses just the first.
                if (data.imageUrl.size == 2) {
                    ivIDBack.visibility = View.VISIBLE
                    space.visibility = View.VISIBLE
                    getBitmap(data.imageUrl[0])?.let { bitmap1 ->
                        getBitmap(data.imageUrl[1])?.let { bitmap2 ->
                            setIDViewSize(context, bitmap1, bitmap2, ivIDFront, ivIDBack, rootView, space)
                            shareView(callback, rootView)
                        }
                    }
                } else {
                    ivIDBack.visibility = View.GONE
                    space.visibility = View.GONE
                    if (EmptyUtil.isNotEmpty(data.imageUrl)) {
                        getBitmap(data.imageUrl[0])?.let {
                            setBankViewSize(context, it, ivIDFront, rootView)
                            shareView(callback, rootView)
                        }
                    } else {
                        // With no URLs a toast is shown instead, and the callback is not called.
                        showToast("分享失败")
                    }
                }
            }
        }

        // Runs whichever branch was taken, including ones that scheduled no snapshot. The text is
        // repeated 61 times (0..60 inclusive) and passed to createMarkBitmap as one list.
        if (data.waterMark.isNotEmpty()) {
            ivMark.visibility = View.VISIBLE
            val markList = arrayListOf<String>()
            for (index in 0..60) {
                markList.add(data.waterMark)
            }
            val markBitmap = context.createMarkBitmap(markList)
            ivMark.setImageBitmap(markBitmap)
        } else {
            ivMark.visibility = View.GONE
        }
    }

    /**
     * Each call starts its own Timer. After 800 ms the snapshot is taken and the callback runs on
     * that Timer's background thread, not the main thread, so callers must switch threads before
     * touching UI.
     */
    private fun shareView(shareCallback: ShareCallback, rootView: View) {
        Timer().schedule(object : TimerTask() {
            override fun run() {
                shareCallback.callback(createBitmap(rootView))
            }
        }, 800)
    }

    /**
     * Sizes the single image from dp_160 by dp_100, swapping the two when the bitmap is taller
     * than wide so the view's long side follows the picture's. It is then centered in the root;
     * for example, a 1000×1400 root and a 480×300 view give left 260 and top 550. FIT_XY stretches
     * the bitmap to exactly those bounds.
     */
    private fun setBankViewSize(context: Context, bitmap: Bitmap, ivIDFront: ImageView, rootView: View) {
        val width = context.dip2px(context.resources.getDimension(R.dimen.dp_160)).toInt()
        val height = context.dip2px(context.resources.getDimension(R.dimen.dp_100)).toInt()
        if (bitmap.width < bitmap.height) {
            ivIDFront.measure(
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
            )
        } else {
            ivIDFront.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
            )
        }

        val leftF = (rootView.measuredWidth - ivIDFront.measuredWidth) / 2
        val topF = (rootView.measuredHeight - ivIDFront.measuredHeight) / 2
        ivIDFront.layout(leftF, topF, leftF + ivIDFront.measuredWidth, topF + ivIDFront.measuredHeight)

        ivIDFront.scaleType = ImageView.ScaleType.FIT_XY
        ivIDFront.setImageBitmap(bitmap)
    }

    /**
     * Orientation is judged from bitmap1 alone and both cards get the same size, so a front and
     * back of different orientation still share one shape.
     */
    private fun setIDViewSize(context: Context, bitmap1: Bitmap, bitmap2: Bitmap, ivIDFront: ImageView, ivIDBack: ImageView, rootView: View, space: View) {
        val width = context.dip2px(context.resources.getDimension(R.dimen.dp_160)).toInt()
        val height = context.dip2px(context.resources.getDimension(R.dimen.dp_100)).toInt()
        if (bitmap1.width < bitmap1.height) {
            ivIDFront.measure(
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
            )
            ivIDBack.measure(
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
            )
        } else {
            ivIDFront.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
            )
            ivIDBack.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
            )
        }
        // The spacer is a square of 72 dp converted with dip2px.
        val dp = context.dip2px(72f).toInt()
        space.measure(
            View.MeasureSpec.makeMeasureSpec(dp, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(dp, View.MeasureSpec.EXACTLY)
        )

        val leftF = (rootView.measuredWidth - ivIDFront.measuredWidth) / 2
        // The front, spacer and back heights are centered as one block; for example, a 1400 root
        // with two 300 cards and a 216 spacer gives topF = (1400-300-216-300)/2 = 292. All three
        // views share leftF, which is computed from the front's width.
        val topF = (rootView.measuredHeight - ivIDFront.measuredHeight - space.measuredHeight - ivIDBack.measuredHeight) / 2
        val topS = topF + space.measuredHeight
        val topB = topS + ivIDBack.measuredHeight

        ivIDFront.layout(leftF, topF, leftF + ivIDFront.measuredWidth, topF + ivIDFront.measuredHeight)
        space.layout(leftF, topS, leftF + space.measuredWidth, topS + space.measuredHeight)
        ivIDBack.layout(leftF, topB, leftF + ivIDBack.measuredWidth, topB + ivIDBack.measuredHeight)

        ivIDFront.scaleType = ImageView.ScaleType.FIT_XY
        ivIDBack.scaleType = ImageView.ScaleType.FIT_XY

        ivIDFront.setImageBitmap(bitmap1)
        ivIDBack.setImageBitmap(bitmap2)
    }

    /**
     * Unlike setBankViewSize, the unswapped case here is portrait: a taller-than-wide bitmap gets
     * dp_160 wide by dp_214 tall, and a wider one gets those swapped. The view is then centered
     * and stretched with FIT_XY.
     */
    private fun setPassportViewSize(context: Context, bitmap: Bitmap, rootView: View, ivPassport: ImageView) {
        val height = context.dip2px(context.resources.getDimension(R.dimen.dp_214)).toInt()
        val width = context.dip2px(context.resources.getDimension(R.dimen.dp_160)).toInt()
        if (bitmap.width < bitmap.height) {
            ivPassport.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
            )
        } else {
            ivPassport.measure(
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
            )
        }

        val leftF = (rootView.measuredWidth - ivPassport.measuredWidth) / 2
        val topF = (rootView.measuredHeight - ivPassport.measuredHeight) / 2
        ivPassport.layout(leftF, topF, leftF + ivPassport.measuredWidth, topF + ivPassport.measuredHeight)

        ivPassport.scaleType = ImageView.ScaleType.FIT_XY
        ivPassport.setImageBitmap(bitmap)
    }

    /**
     * Always dp_295 wide by dp_435 tall, whatever the bitmap's shape, then centered in the root
     * and stretched with FIT_XY.
     */
    private fun setLicenseViewSize(context: Context, bitmap: Bitmap, rootView: View, ivBusinessLicense: ImageView) {
        val height = context.dip2px(context.resources.getDimension(R.dimen.dp_435)).toInt()
        val width = context.dip2px(context.resources.getDimension(R.dimen.dp_295)).toInt()
        ivBusinessLicense.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        )

        val leftF = (rootView.measuredWidth - ivBusinessLicense.measuredWidth) / 2
        val topF = (rootView.measuredHeight - ivBusinessLicense.measuredHeight) / 2
        ivBusinessLicense.layout(leftF, topF, leftF + ivBusinessLicense.measuredWidth, topF + ivBusinessLicense.measuredHeight)

        ivBusinessLicense.scaleType = ImageView.ScaleType.FIT_XY
        ivBusinessLicense.setImageBitmap(bitmap)
    }

    /**
     * The bitmap takes the view's current laid-out size, so the view must already be measured and
     * laid out; a zero width or height makes Bitmap.createBitmap throw. RGB_565 has no alpha
     * channel, so transparent parts of the view do not stay transparent in the result.
     */
    internal fun createBitmap(view: View): Bitmap {
        //1.得到View的宽高
        val bmpWidth = view.width
        val bmpHeight = view.height
        //2.创建一个和View一样大小的位图
        val bmp = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.RGB_565)
        //3.以位图创建画布
        val canvas = Canvas(bmp)
        //重新摆放布局
        view.layout(0, 0, view.width, view.height)
        //4.把View画到位图bmp上
        view.draw(canvas)
        return bmp
    }

    /**
     * Receives the finished snapshot. Through shareView it is invoked from a Timer thread, at most
     * once per createBitmap call, and not at all when an image fails to load or no URL is given.
     */
    interface ShareCallback {
        fun callback(bitmap: Bitmap)
    }
}
