/*
 * Shows the scanning hint for a document type. It inflates one layout that holds two alternative
 * blocks: a tip text with a sample image, and a second block with its own tip. setType hides both
 * blocks and then shows one of them, choosing the text and image from the numeric type and, for
 * two-sided documents, from scanPage. Construction sets the front of the ID card as the default.
 */
package com.talvovan.ocr.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.talvovan.ocr.R

/**
 * 扫描证件类型页面
 * 说明：第一个布局仅位置不同，可用变量控制，其它布局不一致，需要独立布局，两种布局相互独立
 */
class ScanTypeView(context: Context, attrs: AttributeSet): LinearLayout(context, attrs) {

    private var llStyle1: LinearLayout
    private var tvTips: TextView
    /**
     * Public so callers can replace the sample image after setType.
     */
    var ivStyle : ImageView
    private var rlStyle2: RelativeLayout
    private var tvTips2: TextView
    var ivStyle2: ImageView

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.view_scan_certificates_layout, this, true)

        //布局1
        llStyle1 = view.findViewById(R.id.ll_style_1)
        tvTips = view.findViewById(R.id.tv_tips)
        ivStyle = view.findViewById(R.id.iv_style)

        //布局2
        rlStyle2 = view.findViewById(R.id.rl_style_2)
        tvTips2 = view.findViewById(R.id.tv_tips_2)
        ivStyle2 = view.findViewById(R.id.iv_style_2)

        // Sets the initial look to the front of the ID card, so the view is never blank before the
        // host calls setType.
        setType(21, 0)
    }

    /**
     * 根据不同类型显示不同布局
     * @param type Int
     */
    fun setType(type:Int, scanPage:Int){
        //隐藏所有布局
        llStyle1.visibility = View.GONE
        // Hiding both blocks first means a type outside 21–26 leaves the view empty.
        rlStyle2.visibility = View.GONE

        when(type){
            21 -> {
                llStyle1.visibility = View.VISIBLE

                // scanPage 0 selects the front, and any other value selects the back.
                if(scanPage == 0){
                    //身份证
                   tvTips.text = resources.getText(R.string.tips_id_front)
                    ivStyle.setImageResource(R.drawable.ic_id_front)
                }else{
                    //身份证-反面
                    tvTips.text = resources.getText(R.string.tips_id_back)
                    ivStyle.setImageResource(R.drawable.ic_id_back)
                }
            }
            22 -> {
                llStyle1.visibility = View.VISIBLE

                //银行卡
                tvTips.text = resources.getText(R.string.tips_bank)
                ivStyle.setImageResource(R.drawable.ic_bank_style)
            }
            // Only this type uses the second block. Its tip text and image are not changed here.
            23 -> {
                rlStyle2.visibility = View.VISIBLE

                // A new animation is loaded and attached to the tip text on each call with type
                // 23.
                val animation = AnimationUtils.loadAnimation(context, R.anim.rotate_animation)
                tvTips2.animation = animation
            }
            24 -> {
                llStyle1.visibility = View.VISIBLE

                //护照
                tvTips.text = resources.getText(R.string.tips_passport)
                ivStyle.setImageResource(R.drawable.ic_passport_style)
            }
            25 -> {
                llStyle1.visibility = View.VISIBLE

                // Only the tip text depends on scanPage, and both sides share one sample image.
                if(scanPage == 0){
                    //驾驶证
                    tvTips.text = resources.getText(R.string.tips_driver_license_1)
                }else{
                    //驾驶证-反面
                    tvTips.text = resources.getText(R.string.tips_driver_license_2)
                }
                ivStyle.setImageResource(R.drawable.ic_driver_license_style)
            }
            26 -> {
                llStyle1.visibility = View.VISIBLE

               if(scanPage == 0){
                   //行驾驶证
                   tvTips.text = resources.getText(R.string.tips_driving_license_1)
               }else{
                   //行驾驶证-反面
                   tvTips.text = resources.getText(R.string.tips_driving_license_2)
               }
                // Reuses the driver license sample image, so types 25 and 26 differ only in their
                // tip texts.
                ivStyle.setImageResource(R.drawable.ic_driver_license_style)
            }
        }
    }
}
