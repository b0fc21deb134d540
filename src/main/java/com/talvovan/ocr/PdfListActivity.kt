/*
 * Lists the PDF files found under external storage, lets the user filter them by name, and turns a
 * tapped PDF into page images for the crop screen. onCreate wires the views, resolves the secure
 * file system, starts the storage scan and sends an analytics event. Each scan batch is appended
 * to allList and shown, re-applying any filter text already typed. The search field filters
 * allList through the presenter, and a tap exports the PDF's pages with ExportFileAsPng, passing
 * at most 20 image paths to CropActivity.
 */
package com.talvovan.ocr

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.artifex.solib.ArDkLib
import com.artifex.solib.SOSecureFS
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talvovan.base.utils.EmptyUtil
import com.talvovan.base.utils.FileUtils
import com.talvovan.ocr.abs.OnMultiClickListener
import com.talvovan.ocr.adapter.PdfListAdapter
import com.talvovan.ocr.base.RootBaseActivity
import com.talvovan.ocr.entity.IntentData
import com.talvovan.ocr.entity.PdfList
import com.talvovan.ocr.mvp.persenter.PdfListPresenter
import com.talvovan.ocr.mvp.view.PdfListView
import com.talvovan.ocr.utils.saveFilePath
import com.talvovan.ocr.utils.pdf.ExportFileAsPng
import com.talvovan.ocr.utils.rangers.RangersApi
import com.talvovan.network.core.LoadingDialog
import com.orhanobut.logger.Logger
import org.json.JSONObject
import java.io.File

class PdfListActivity : RootBaseActivity(), PdfListView {

    private val recyclerView: RecyclerView by lazy {
        findViewById(R.id.pdf_recycler)
    }

    private val ivBack: ImageView by lazy {
        findViewById(R.id.iv_back)
    }

    private val etKey: EditText by lazy {
        findViewById(R.id.et_key)
    }

    private val imageSearchDel: ImageView by lazy {
        findViewById(R.id.iv_search_del)
    }

    /**
     * Starts hidden only after onComplete; until then each non-empty scan batch advances it.
     */
    internal val progressBar: ProgressBar by lazy {
        findViewById(R.id.hori_progress)
    }


    /**
     * Assigned in initView. initData's callbacks and the text watcher read it, so it must be set
     * before they run.
     */
    private lateinit var mPresenter: PdfListPresenter
    private var mSecurePath: String? = null
    private var mSecurePrefix: String? = null
    private var mDirectory: File? = null
    /**
     * Stays null when the secure file system is unavailable. Both the export call and the choice
     * of mDirectory test it for null.
     */
    internal var mSecureFs: SOSecureFS? = null

    /**
     * Passed to CropActivity.start as the request code for the crop screen.
     */
    private val REQUEST_CODE_CROP: Int = 10000

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, PdfListActivity::class.java))
        }
    }

    internal val pdfListAdapter = PdfListAdapter()
    /**
     * Holds every scanned PDF across all batches. The adapter shows either this list itself or the
     * result of searchByName over it.
     */
    internal val allList = ArrayList<PdfList>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_list)
        // initView must run before initData because the scan callbacks use mPresenter and the
        // adapter, which initView sets up.
        initView()
        initData()
        showRF()
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase)
    }

    private fun initView() {
        mPresenter = PdfListPresenter(this, this)

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = pdfListAdapter

        // Setting empty text fires onTextChanged, which hides this button and restores the full
        // list.
        imageSearchDel.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                etKey.setText("")
            }
        })

        etKey.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // The text is trimmed, so whitespace-only input counts as empty and shows all of
            // allList rather than a filtered result.
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (p0 != null && EmptyUtil.isNotEmpty(p0.toString().trim())) {
                    imageSearchDel.visibility = View.VISIBLE
                    pdfListAdapter.setNewData(
                        mPresenter.searchByName(
                            p0.toString().trim(),
                            allList
                        )
                    )
                    pdfListAdapter.notifyDataSetChanged()
                } else {
                    imageSearchDel.visibility = View.GONE
                    pdfListAdapter.setNewData(allList)
                    pdfListAdapter.notifyDataSetChanged()
                }
            }
        })



        try {
            //获取安全目录
            mSecureFs = ArDkLib.getSecureFS()
            // A null result is turned into ClassNotFoundException so the matching catch below logs
            // it. mSecurePath and mSecurePrefix then stay null.
            if (mSecureFs == null)
                throw ClassNotFoundException()
            mSecurePath = mSecureFs?.securePath
            mSecurePrefix = mSecureFs?.securePrefix
        } catch (e: ExceptionInInitializerError) {
            Logger.e("ExceptionInInitializerError::" + e.message)
        } catch (e: LinkageError) {
            Logger.e("LinkageError::" + e.message)
        } catch (e: SecurityException) {
            Logger.e("SecurityException::" + e.message)
        } catch (e: ClassNotFoundException) {
            Logger.e("ClassNotFoundException::" + e.message)
        }

        // Use the secure directory if available, otherwise the public Downloads directory
        mDirectory = if (mSecureFs != null)
            File(mSecurePath!!)
        else
            Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS
            )

        pdfListAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>?,
                view: View?,
                position: Int
            ) {
                // The item is read from the adapter's current data, so the position refers to the
                // filtered list when a filter is active.
                val path: String = (adapter?.data?.get(position) as PdfList).path

                //执行解码生成图片
                ExportFileAsPng.getInstance().startExport(
                    this@PdfListActivity,
                    path,
                    mSecureFs != null, saveFilePath?.absolutePath,
                    System.currentTimeMillis().toString(),
                    object : ExportFileAsPng.ExportCallback {
                        override fun callBack(url: ArrayList<String>) {
                            if (EmptyUtil.isNotEmpty(url)) {
                                // The first 20 pages are kept (subList's end is exclusive).
                                val cropUrl = if (url.size > 20) ArrayList(url.subList(0, 20))
                                    else url
                                // For example, 35 exported pages give 20 paths to crop, while 7
                                // pages pass all 7.
                                goCropActivity(cropUrl)
                            }
                        }

                    })
            }

        })

        ivBack.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                finish()
            }
        })

    }


    /**
     * Marks both event types as 1 and hands the page image paths to CropActivity through
     * IntentData.
     */
    internal fun goCropActivity(images: ArrayList<String>) {
        val intentData = IntentData()
        intentData.secondEventType = 1
        intentData.eventType = 1
        intentData.imageUrls = images
        CropActivity.start(this@PdfListActivity, intentData, 13, REQUEST_CODE_CROP)
    }


    private fun initData() {
        LoadingDialog.showDialogForLoading(this)
        // The directory itself is not used; it only decides whether to scan. If it is null, no
        // scan starts and the loading dialog is closed at once.
        val cacheDir = getExternalFilesDir("");
        if (cacheDir != null) {
            val rootPath = Environment.getExternalStorageDirectory().absolutePath
            // Scans from the external storage root for files matching "pdf". Results arrive
            // through onNext, and the end of the scan is signalled by onComplete.
            FileUtils.getRootFiles(rootPath, "pdf", object : FileUtils.ReadCallBack {
                override fun onNext(list: ArrayList<String>) {
                    val padList = ArrayList<PdfList>()
                    for (i: Int in 0 until list.size) {
                        val file = File(list[i])
                        padList.add(
                            PdfList(
                                file.name,
                                FileUtils.getFileSize(file),
                                list[i],
                                FileUtils.getLastModify(file) / 1000
                            )
                        )
                    }

                    // View and list updates are posted to the main thread whatever thread delivers
                    // the batch.
                    runOnUiThread {
                        if (EmptyUtil.isNotEmpty(padList)) {
                            // Starting from 0, successive non-empty batches move the bar 20, 40,
                            // 60, 80 and then stop. Only onComplete sets it to 100.
                            if (progressBar.progress < 80)
                                progressBar.progress = progressBar.progress + 20
                            allList.addAll(padList)
                            // Re-applies any search text typed while scanning, so a new batch does
                            // not replace a filtered view with the full list.
                            val key = etKey.text.toString().trim()
                            if (EmptyUtil.isNotEmpty(key))
                                pdfListAdapter.setNewData(mPresenter.searchByName(key, allList))
                            else
                                pdfListAdapter.setNewData(allList)
                        }
                        // The dialog closes after the first batch, even an empty one, while the
                        // progress bar keeps showing the rest of the scan.
                        LoadingDialog.cancelDialogForLoading()
                    }
                }

                override fun onComplete() {
                    runOnUiThread {
                        LoadingDialog.cancelDialogForLoading()
                        progressBar.progress = 100
                        progressBar.visibility = View.GONE
                    }
                }

            })

        } else {
            LoadingDialog.cancelDialogForLoading()
        }
    }


    /**
     * Sends the "PDF_select" event through RangersApi, with the entrance properties as JSON
     * fields.
     */
    private fun showRF() {
        val hashMap = JSONObject()
        hashMap.put("take_entrance", "应用页")
        hashMap.put("entrance_name", "导入pdf扫描")
        RangersApi.rangesEvent("PDF_select", hashMap)
    }

}
