/*
 * Lists a fixed set of language names, marks the one passed in under KEY_TYPE, and returns the
 * user's pick to the caller. When the extra is absent the first list entry is used, and a name not
 * in the list leaves every row unselected. Tapping a row sends that name back in the "type" extra
 * with RESULT_OK. The back button returns result code 0 with no data, and both paths close with
 * the same exit animation.
 */
package com.talvovan.ocr

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talvovan.ocr.adapter.LanguageAdapter
import com.talvovan.ocr.base.RootBaseActivity
import com.talvovan.ocr.entity.LanguageData
import com.talvovan.ocr.utils.setStatusBarMode
import com.talvovan.ocr.weight.TitleBar

/**
 * *1， 本类主要功能和目的:  切换语言的页面
 * *
 */
class LanguageActivity : RootBaseActivity() {

    /**
     * Lazy, so findViewById runs on first use, which comes after setContentView in onCreate.
     */
    private val titleBar: TitleBar by lazy {
        findViewById<TitleBar>(R.id.titleBar)
    }
    private val recyclerView: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.recyclerView)
    }
    private var language: String = "中英混合"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarMode(this, true, android.R.color.white)
        setContentView(R.layout.activity_language)

        language = intent?.getStringExtra(KEY_TYPE) ?: "中英混合"

        titleBar.setTitle("语言切换")
        titleBar.setRightViewGone(true)
        titleBar.setBackClickListener(R.drawable.ic_down_array, object : TitleBar.OnClickListener {
            override fun onClick() {
                setResult(0)
                finish()
                overridePendingTransition(R.anim.top_to_bottom, 0)
            }
        })
        val list = getLanguageList()
        for (i in list.indices) {
            val bean = list[i]
            // Selection is an exact string match against the names built by getLanguageList.
            bean.isSelected = bean.language == language
        }

        val languageAdapter = LanguageAdapter()
        recyclerView.layoutManager = LinearLayoutManager(this)
        languageAdapter.addData(list)
        recyclerView.adapter = languageAdapter

        languageAdapter.setOnItemChildClickListener { _, _, position ->
            for (it in list.indices) {
                list[position].isSelected = it == position
                if (it == position) {
                    val intent = Intent()
                    intent.putExtra("type", list[position].language)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                    overridePendingTransition(R.anim.top_to_bottom, 0)
                    return@setOnItemChildClickListener
                }
            }
        }
    }

    /**
     * The order added here is the order the rows appear on screen.
     */
    private fun getLanguageList(): List<LanguageData> {
        val list = ArrayList<LanguageData>()
        list.add(LanguageData("中英混合"))
        list.add(LanguageData("英语"))
        list.add(LanguageData("葡萄牙语"))
        list.add(LanguageData("法语"))
        list.add(LanguageData("德语"))
        list.add(LanguageData("意大利语"))
        list.add(LanguageData("西班牙语"))
        list.add(LanguageData("俄语"))
        list.add(LanguageData("日语"))
        list.add(LanguageData("韩语"))

        return list
    }

    companion object {

        const val KEY_TYPE = "language"

    }


}
