/*
 * Shows one or two certificate images loaded from the file paths in a CertificateEntity, and sizes
 * each ImageView by whether its bitmap is portrait or landscape. The user can rotate the images
 * and write the rotated pixels back to the same paths. setImage must run first: it sets entity and
 * type, which setTurn, setTurning and save all branch on, and it picks which ImageViews are
 * visible. Rotation replaces each view's bitmap in place, so save reads the current drawables
 * through getBitmap instead of reloading the files. A separate overlay ImageView carries a
 * repeated watermark that can be shown or hidden on its own.
 */
package com.talvovan.ocr.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.talvovan.ocr.R
import com.talvovan.ocr.entity.CertificateEntity
import com.talvovan.ocr.utils.SaveCallback
import com.talvovan.ocr.utils.createMarkBitmap
import com.talvovan.ocr.utils.dip2px
import com.talvovan.ocr.utils.getBitmap
import com.talvovan.ocr.utils.saveBitmap
import java.io.File

class CertificateDisplayView : RelativeLayout {
    /**
     * Type code that selects visibility, sizing, rotation targets and save targets; stays 21 until
     * setImage copies secondEventType.
     */
    private var type = 21
    /**
     * Must be set by setImage before save is called, because save writes to this entity's imageUrl
     * paths.
     */
    private lateinit var entity: CertificateEntity

    private lateinit var llIDLayout: LinearLayout
    private lateinit var ivIDFront: ImageView
    private lateinit var ivIDBack: ImageView
    private lateinit var ivPassport: ImageView
    private lateinit var ivBusinessLicense: ImageView
    private lateinit var ivMark: ImageView
    private lateinit var space: View

    /**
     * Both constructors inflate the same layout into this view and bind the same children, so a
     * new child view has to be bound in both.
     */
    constructor(context: Context)
            : super(context) {
        val view = LayoutInflater.from(getContext()).inflate(R.layout.view_certificate_display_layout, this, true)
        llIDLayout = view.findViewById(R.id.ll_IDLayout)
        ivIDFront = view.findViewById(R.id.iv_IDFront)
        ivIDBack = view.findViewById(R.id.iv_IDBack)
        ivPassport = view.findViewById(R.id.iv_passport)
        ivBusinessLicense = view.findViewById(R.id.iv_business_license)
        ivMark = view.findViewById(R.id.iv_mark)
        space = view.findViewById(R.id.space)
    }

    constructor(context: Context, attrs: AttributeSet)
            : super(context, attrs) {
        val view = LayoutInflater.from(getContext()).inflate(R.layout.view_certificate_display_layout, this, true)
        llIDLayout = view.findViewById(R.id.ll_IDLayout)
        ivIDFront = view.findViewById(R.id.iv_IDFront)
        ivIDBack = view.findViewById(R.id.iv_IDBack)
        ivPassport = view.findViewById(R.id.iv_passport)
        ivBusinessLicense = view.findViewById(R.id.iv_business_license)
        ivMark = view.findViewById(R.id.iv_mark)
        space = view.findViewById(R.id.space)
    }

    /**
     * Hides the three containers first, then reveals only the one matching secondEventType; an
     * empty imageUrl leaves all of them hidden. Codes 23 and 24 use only the first path. Any other
     * code uses the ID layout and shows the back image and spacer only when exactly two paths are
     * given.
     */
    fun setImage(data: CertificateEntity) {
        entity = data
        type = data.secondEventType
        llIDLayout.visibility = View.GONE
        ivPassport.visibility = View.GONE
        ivBusinessLicense.visibility = View.GONE
        if (data.imageUrl.isNotEmpty()) {
            when(data.secondEventType){
                23 -> {
                    ivBusinessLicense.visibility = View.VISIBLE
                    setImage(data.imageUrl[0], ivBusinessLicense)
                }
                24 -> {
                    ivPassport.visibility = View.VISIBLE
                    setImage(data.imageUrl[0], ivPassport)
                }
                else ->{
                    llIDLayout.visibility = View.VISIBLE
                    if (data.imageUrl.size == 2) {
                        ivIDBack.visibility = View.VISIBLE
                        space.visibility = View.VISIBLE
                        setImage(data.imageUrl[0], ivIDFront)
                        setImage(data.imageUrl[1], ivIDBack)
                    } else {
                        ivIDBack.visibility = View.GONE
                        // Clearing the back image means a later rotation finds no drawable on it,
                        // so an image left from an earlier entity is never turned.
                        ivIDBack.setImageDrawable(null)
                        space.visibility = View.GONE
                        setImage(data.imageUrl[0], ivIDFront)
                    }
                }
            }
        }
    }

    /**
     * Loads from the path through the utils getBitmap(String); on null the view keeps its previous
     * image and size. Codes 21, 22, 25 and 26 get ID sizing and 24 gets passport sizing, while 23
     * keeps the size from the layout.
     */
    private fun setImage(url: String, view: ImageView) {
        val bitmap = getBitmap(url)
        if (bitmap != null) {
            when (type) {
                21, 25, 26, 22 -> setIDViewSize(bitmap, view)
                24 -> setPassportViewSize(bitmap, view)
            }
            view.setImageBitmap(bitmap)
        }
    }

    /**
     * Portrait bitmaps (width < height) get a 100x160 dp box and all others, square included, get
     * 160x100 dp; for example, a 1200x800 bitmap is shown 160 dp wide by 100 dp high. LinearLayout
     * params are used because these views sit inside llIDLayout.
     */
    private fun setIDViewSize(bitmap: Bitmap, view: ImageView) {
        val size1 = dp2px(100f)
        val size2 = dp2px(160f)
        val params: LinearLayout.LayoutParams
        params = if (bitmap.width < bitmap.height) {
            LinearLayout.LayoutParams(size1, size2)
        } else {
            LinearLayout.LayoutParams(size2, size1)
        }
        view.layoutParams = params
        view.invalidate()
    }

    /**
     * Landscape bitmaps (width > height) get 214x160 dp and all others, square included, get
     * 160x214 dp, centered in this RelativeLayout.
     */
    private fun setPassportViewSize(bitmap: Bitmap, view: ImageView) {
        val size1 = dp2px(214f)
        val size2 = dp2px(160f)
        val params: RelativeLayout.LayoutParams
        params = if (bitmap.width > bitmap.height) {
            RelativeLayout.LayoutParams(size1, size2)
        } else {
            RelativeLayout.LayoutParams(size2, size1)
        }
        params.addRule(CENTER_IN_PARENT)
        view.layoutParams = params
    }

    /**
     * Passes 61 copies of mark to createMarkBitmap, because 0..60 is inclusive, and builds a new
     * bitmap on every call.
     */
    fun setWaterMark(mark: String) {
        ivMark.visibility = View.VISIBLE
        val marks = ArrayList<String>()
        for (i in 0..60) {
            marks.add(mark)
        }
        val bitmap = createMarkBitmap(context, marks)
        ivMark.setImageBitmap(bitmap)
    }

    /**
     * Only hides the overlay; the last watermark bitmap stays set on ivMark.
     */
    fun cancelWaterMark() {
        ivMark.visibility = View.GONE
    }


    fun setTurnLeft() {
        setTurn(true)
    }

    fun setTurnRight() {
        setTurn(false)
    }

    /**
     * Rotates every image the current type can show. For 21, 25 and 26 the back view is included,
     * and setTurning skips it when it holds no drawable. Unlisted codes do nothing.
     */
    private fun setTurn(isTurnLeft: Boolean) {
        when (type) {
            21, 25, 26 -> {
                setTurning(ivIDFront, isTurnLeft)
                setTurning(ivIDBack, isTurnLeft)
            }
            22 -> {
                setTurning(ivIDFront, isTurnLeft)
            }
            23 -> {
                setTurning(ivBusinessLicense, isTurnLeft)
            }
            24 -> {
                setTurning(ivPassport, isTurnLeft)
            }
        }
    }

    private fun dp2px(value: Float): Int {
        return dip2px(getContext(), value).toInt()
    }

    /**
     * Left turns by -90 degrees and right by +90, with filtering. An 800x1200 bitmap becomes
     * 1200x800, so the view is resized for the new orientation before the image is swapped.
     */
    private fun setTurning(view: ImageView, isTurnLeft: Boolean) {
        val bitmap = getBitmap(view)
        if (bitmap != null) {
            val matrix = Matrix()
            if (isTurnLeft) {
                matrix.setRotate(-90f)
            } else {
                matrix.setRotate(90f)
            }
            val newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            when (type) {
                21, 25, 26, 22 -> setIDViewSize(newBitmap, view)
                24 -> setPassportViewSize(newBitmap, view)
            }
            view.setImageBitmap(null)
            view.setImageBitmap(newBitmap)
        }
    }

    interface SaveAllCallback {
        fun successed()
    }

    /**
     * Writes each shown image over the path it was loaded from, so rotations persist, and the
     * callback fires once after the last write. If a needed view has no bitmap, or the type is not
     * listed, nothing is written and the callback does not fire.
     */
    fun save(callback: SaveAllCallback) {
        when (type) {
            21, 25, 26 -> {
                // Front side first, then the back side once the front has been written
                var bitmap = getBitmap(ivIDFront)
                bitmap?.let {
                    saveBitmap(File(entity.imageUrl[0]), it, object : SaveCallback {
                        override fun callback(file: File) {
                            bitmap = getBitmap(ivIDBack)
                            bitmap?.let {
                                saveBitmap(File(entity.imageUrl[1]), it, object : SaveCallback {
                                    override fun callback(file: File) {
                                        callback.successed()
                                    }
                                })
                            }
                        }
                    })
                }
            }

            22 -> {
                var bitmap = getBitmap(ivIDFront)
                bitmap?.let {
                    saveBitmap(File(entity.imageUrl[0]), it, object : SaveCallback {
                        override fun callback(file: File) {
                            callback.successed()
                        }
                    })
                }
            }
            23 -> {
                var bitmap = getBitmap(ivBusinessLicense)
                bitmap?.let {
                    saveBitmap(File(entity.imageUrl[0]), it, object : SaveCallback {
                        override fun callback(file: File) {
                            callback.successed()
                        }
                    })
                }
            }
            24 -> {
                var bitmap = getBitmap(ivPassport)
                bitmap?.let {
                    saveBitmap(File(entity.imageUrl[0]), it, object : SaveCallback {
                        override fun callback(file: File) {
                            callback.successed()
                        }
                    })
                }
            }
        }
    }

    /**
     * Runs the drawable's bitmap through Bitmap.createBitmap at full size with an identity matrix.
     * A null drawable or a non-BitmapDrawable returns null, and any exception is printed and also
     * returns null.
     */
    internal fun getBitmap(view: ImageView): Bitmap? {
        try {
            val bitmapDrawable = view.drawable
            if (bitmapDrawable is BitmapDrawable) {
                var bitmap = bitmapDrawable.bitmap
                val matrix = Matrix()
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                return bitmap
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
