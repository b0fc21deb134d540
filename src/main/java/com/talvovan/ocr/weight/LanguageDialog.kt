/*
 * Shows a bottom-anchored language picker and passes the tapped entry back through ResultCallback.
 * newInstance writes the static actionType and languageType before building the dialog. onCreate
 * then picks one list: the recognition list when actionType is 0, the source list when
 * EmptyUtil.isEmpty reports languageType empty, and otherwise the targets that getLanguageTypes
 * gives for that source code. show and dismiss wrap the visible lifetime in spmStartPage and
 * spmEndPage calls with the same page key.
 */
package com.talvovan.ocr.weight

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talvovan.base.utils.EmptyUtil
import com.talvovan.ocr.R
import com.talvovan.ocr.adapter.LanguageAdapter
import com.talvovan.ocr.entity.LanguageData
import com.talvovan.ocr.entity.getLanguageTypes
import com.talvovan.ocr.utils.spm.spmEndPage
import com.talvovan.ocr.utils.spm.spmStartPage

class LanguageDialog(context: Context, private val callback:ResultCallback):Dialog(context,R.style.dialog) {

    /**
     * State shared by every instance. It persists between dialogs, so each onCreate reads whatever
     * the latest newInstance call wrote.
     */
    companion object{

        //0 识别语言列表 ；其他 按 languageType 显示源语言或目标语言
        private var actionType = 0

        //当前选中源语言
        private var languageType:String = ""

        /**
         * Shows the recognition list (actionType 0), whatever a three-argument call set before.
         */
        fun newInstance(context: Context,callback:ResultCallback){
            actionType = 0
            LanguageDialog(context,callback).show()
        }

        /**
         * Both values are stored before the dialog is built, because onCreate runs during show and
         * reads them. Example: (1, "") shows the source list, and (1, "en") shows the targets
         * getLanguageTypes returns for "en".
         */
        fun newInstance(context: Context,actionType:Int,languageType:String,callback:ResultCallback){
            this.actionType = actionType
            this.languageType = languageType
            LanguageDialog(context,callback).show()
        }
    }

    override fun show() {
        // Uses the same page key as dismiss, so each shown dialog is paired with one end event
        // when it closes.
        spmStartPage("shizi_xuanzeyuyan_page")
        super.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_language_layout)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setWindowAnimations(R.style.dialogAnim)
        window?.setGravity(Gravity.BOTTOM)
        setCancelable(false)
        setCanceledOnTouchOutside(true)

        val recyclerView = findViewById<RecyclerView>(R.id.tv_language)
        val adapter = LanguageAdapter()
        // This is declared var and reassigned below. The click listener reads the final list,
        // which holds the same entries handed to the adapter.
        var list = arrayListOf<LanguageData>()
        if (actionType == 0){
            list = getLanguages()
        }else{
            list = if(EmptyUtil.isEmpty(languageType)){
                getSourceLanguage()
            }else{
                getTargetLanguage(languageType)
            }
        }
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter.addData(list)
        recyclerView.adapter = adapter

        // Marks only the tapped row as selected and clears the rest. It then hands that entry to
        // the callback and closes the dialog. The position indexes list directly, which matches
        // the rows because the adapter was created empty and received exactly these entries.
        adapter.setOnItemChildClickListener { adapter, _, position ->
            for (index in list.indices){
                list[index].isSelected = index == position
            }
            // The callback runs before dismiss, so the receiver gets the entry while the dialog is
            // still showing.
            callback.callback(list[position])
            dismiss()
        }
    }

    override fun dismiss() {
        spmEndPage("shizi_xuanzeyuyan_page")
        super.dismiss()
    }

    /**
     * Recognition choices carry only an icon and a label, with no language code. Only the mixed
     * Chinese-English entry passes true as a third argument.
     */
    private fun getLanguages(): ArrayList<LanguageData> {
        return arrayListOf(
            LanguageData(R.drawable.ic_auto, "自动检测"),
            LanguageData(R.drawable.ic_chinese, "中英混合",true),
            LanguageData(R.drawable.ic_english, "英语"),
            LanguageData(R.drawable.ic_portuguese, "葡萄牙语"),
            LanguageData(R.drawable.ic_french, "法语"),
            LanguageData(R.drawable.ic_german, "德语"),
            LanguageData(R.drawable.ic_italian, "意大利语"),
            LanguageData(R.drawable.ic_spanish, "西班牙语"),
            LanguageData(R.drawable.ic_russian, "俄语"),
            LanguageData(R.drawable.ic_japanese, "日语"),
            LanguageData(R.drawable.ic_korean, "韩语")
        )
    }

    /**
     * The source list begins with the "auto" code. The other ten codes are the same ones
     * createLanguageData accepts.
     */
    private fun getSourceLanguage(): ArrayList<LanguageData>{
        return arrayListOf(
            LanguageData(R.drawable.ic_auto, "自动检测","auto"),
            LanguageData(R.drawable.ic_chinese, "简体中文","zh"),
            LanguageData(R.drawable.ic_english, "英语","en"),
            LanguageData(R.drawable.ic_japanese, "日语","ja"),
            LanguageData(R.drawable.ic_korean, "韩语","ko"),
            LanguageData(R.drawable.ic_french, "法语","fr"),
            LanguageData(R.drawable.ic_german, "德语","de"),
            LanguageData(R.drawable.ic_russian, "俄语","ru"),
            LanguageData(R.drawable.ic_spanish, "西班牙语","es"),
            LanguageData(R.drawable.ic_italian, "意大利语","it"),
            LanguageData(R.drawable.ic_portuguese, "葡萄牙语","pt")
        )
    }

    /**
     * A null result from getLanguageTypes yields an empty list, so the dialog opens with no rows.
     */
    private fun getTargetLanguage(languageType: String):ArrayList<LanguageData>{
        val arr = getLanguageTypes(languageType)
        arr?.let {
            return createLanguageData(it)
        }?: return arrayListOf()
    }

    /**
     * Builds one entry per code, keeping the input order. Codes outside the ten handled, including
     * "auto", are skipped, and a repeated code adds a repeated row. Example: ["en", "xx", "zh"]
     * gives 英语 then 简体中文.
     */
    private fun createLanguageData(arr:ArrayList<String>):ArrayList<LanguageData>{
        val list = arrayListOf<LanguageData>()
        for (index in arr){
            //简体中文 ； 英语 ； 日语 ； 韩语 ； 法语 ； 德语 ； 俄语 ； 西班牙语 ； 意大利语 ； 葡萄牙语
            when(index){
                "zh" ->{
                    list.add(LanguageData(R.drawable.ic_chinese, "简体中文","zh"))
                }
                "en" ->{
                    list.add(LanguageData(R.drawable.ic_english, "英语","en"))
                }
                "ja" ->{
                    list.add(LanguageData(R.drawable.ic_japanese, "日语","ja"))
                }
                "ko" ->{
                    list.add(LanguageData(R.drawable.ic_korean, "韩语","ko"))
                }
                "fr" ->{
                    list.add(LanguageData(R.drawable.ic_french, "法语","fr"))
                }
                "de" ->{
                    list.add(LanguageData(R.drawable.ic_german, "德语","de"))
                }
                "ru" ->{
                    list.add(LanguageData(R.drawable.ic_russian, "俄语","ru"))
                }
                "es" ->{
                    list.add(LanguageData(R.drawable.ic_spanish, "西班牙语","es"))
                }
                "it" ->{
                    list.add(LanguageData(R.drawable.ic_italian, "意大利语","it"))
                }
                "pt" ->{
                    list.add(LanguageData(R.drawable.ic_portuguese, "葡萄牙语","pt"))
                }
            }
        }
        return list
    }

    interface ResultCallback{
        fun callback(language:LanguageData)
    }

}
