/*
 * Builds and repairs the local file list behind the File tab, and sends cloud list, rename,
 * delete, banner and ad requests whose results go back to the attached FileFragment through mView.
 * loadData reads FileEntity rows from ObjectBox and fixes each one in place: it gives a missing
 * request id, rebuilds the image URL list, and lines up the HttpImage children with those URLs. It
 * saves each row, then drops deleted rows and rows owned by another user. Each network call
 * subscribes on the io scheduler and delivers on the main thread, and every view call goes through
 * mView?, so nothing happens once the view is detached. The remaining methods build fixed option
 * lists for categories, sorting and layout.
 */
package com.talvovan.superocr.file.presenter

import android.app.Activity

import com.talvovan.base.mvp.BasePresenter
import com.talvovan.base.utils.EmptyUtil
import com.talvovan.base.utils.SpHelper
import com.talvovan.network.core.HttpHelper
import com.talvovan.network.core.RxSubscriber
import com.talvovan.ocr.apiservice.ApiServer
import com.talvovan.ocr.db.FileEntity
import com.talvovan.ocr.db.HttpImage
import com.talvovan.ocr.db.ObjectBox
import com.talvovan.ocr.entity.BaseModel
import com.talvovan.ocr.entity.CloudListResp
import com.talvovan.ocr.http.ApiRetrofit
import com.talvovan.ocr.http.BaseObserver
import com.talvovan.ocr.utils.PingyinUtil
import com.talvovan.network.core.LoadingDialog
import com.talvovan.superocr.R
import com.talvovan.superocr.api.UserService
import com.talvovan.superocr.entity.AdEntity
import com.talvovan.superocr.entity.AppData
import com.talvovan.superocr.entity.AppItemData
import com.talvovan.superocr.entity.PopupData
import com.talvovan.superocr.entity.PosTabResp
import com.talvovan.superocr.file.FileFragment
import com.talvovan.superocr.file.entity.DocEntity
import com.talvovan.superocr.file.entity.DocSortEntity
import com.talvovan.superocr.file.entity.LayoutSortEntity
import com.talvovan.superocr.global.Constants

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.UUID

class FilePresenter :
    BasePresenter<FileFragment>() {
    /**
     * Nullable, and every call on it uses ?., so when it is null the request is skipped and the
     * view never hears back.
     */
    private val apiServer: ApiServer? = ApiRetrofit.apiService

    fun getData(key: String?) {
        // The dialog is shown before loadData runs on the calling thread, and the view then gets
        // the filtered list.
        LoadingDialog.showDialogForLoading(mView?.requireActivity())
        mView?.setData(loadData(key))
    }

    /**
     * The list as the File tab shows it. Home's search opens FileSearchActivity with it too,
     * rather than with the raw stored rows.
     */
    fun loadData(key: String?): ArrayList<FileEntity> {
        // A null key loads every FileEntity row, and any other key runs ObjectBox's fuzzy query.
        val allData =
            if (key == null) ObjectBox.loadData(FileEntity::class.java) else ObjectBox.fuzzyQuery(
                FileEntity::class.java,
                key
            )
        for (it in allData.indices) {
            // A blank requestId gets "00" plus a random UUID, saved at once so later loads keep
            // the same id; a 36-character UUID gives a 38-character id.
            if (EmptyUtil.isEmpty(allData[it].requestId)) {
                allData[it].requestId = "00" + UUID.randomUUID().toString()
                ObjectBox.save(FileEntity::class.java, allData[it])
            }

            if (EmptyUtil.isNotEmpty(allData[it].imgUrl)) {
                // Splitting on ";" and removing blank pieces turns "a.jpg;;b.jpg;" into ["a.jpg",
                // "b.jpg"].
                val split = allData[it].imgUrl.split(";").toMutableList()
                val iterator = (split as ArrayList<String>).iterator()
                while (iterator.hasNext()) {
                    val url = iterator.next()
                    if (EmptyUtil.isEmpty(url)) {
                        iterator.remove()
                    }
                }
                allData[it].imageUrls = split
            }

            // Keep the stored image list and the related HttpImage entries in sync
            allData[it].httpImage?.let { http ->
                if (http.size > allData[it].imageUrls.size) {
                    // Runs only when there are more HttpImage entries than URLs. The string is
                    // rebuilt from the filePath of each non-deleted entry that has one.
                    val imgUrl = StringBuffer()
                    for (i in http.indices) {
                        if (EmptyUtil.isNotEmpty(http[i].filePath) && !http[i].isDelete) {
                            // A separator is skipped only after the last index, so when that entry
                            // is left out a trailing ";" remains; the blank filter below removes
                            // it, turning "p1;p2;" into ["p1", "p2"].
                            if (i == http.lastIndex) {
                                imgUrl.append(http[i].filePath)
                            } else {
                                imgUrl.append(http[i].filePath)
                                imgUrl.append(";")
                            }
                        }
                    }
                    // When no entry has a usable path, imgUrl and imageUrls keep their earlier
                    // values.
                    if (EmptyUtil.isNotEmpty(imgUrl.toString())) {
                        allData[it].imgUrl = imgUrl.toString()
                        val split = allData[it].imgUrl.split(";").toMutableList()
                        val iterator = (split as ArrayList<String>).iterator()
                        while (iterator.hasNext()) {
                            val url = iterator.next()
                            if (EmptyUtil.isEmpty(url)) {
                                iterator.remove()
                            }
                        }
                        allData[it].imageUrls = split
                    }
                }
                // URLs and HttpImage entries are paired by index. An entry with an empty filePath
                // takes the URL at its index, and each URL past the end of the list becomes a new
                // saved entry. With 3 URLs and 1 entry, 2 entries are created.
                for (url in allData[it].imageUrls.indices) {
                    if (url < http.size) {
                        if (EmptyUtil.isEmpty(http[url].filePath)) {
                            http[url].filePath = allData[it].imageUrls[url]
                            ObjectBox.save(HttpImage::class.java, http[url])
                        }

                    } else {
                        val imageEntity = HttpImage.create(allData[it].imageUrls[url])
                        ObjectBox.save(HttpImage::class.java, imageEntity)
                        http.add(imageEntity)
                    }
                }
            }
            // Every row is saved here, changed or not, including rows the filter below will drop.
            ObjectBox.save(FileEntity::class.java, allData[it])
        }

        // Keep only files that are not deleted and have no owner or belong to the current user
        var iterator = (allData as ArrayList<FileEntity>).iterator()
        while (iterator.hasNext()) {
            val myFile = iterator.next()
            var isMy = false
            if (!myFile.isDelete) {
                isMy = true
                if (EmptyUtil.isNotEmpty(myFile.userId)) {
                    val userId = SpHelper.get("userId", "") as String
                    isMy = userId == myFile.userId
                }
            }
            if (!isMy) {
                iterator.remove()
            }
        }
        // The list returned is the same list that was repaired above, after the filter.
        return allData
    }

    /**
     * The paging and sort arguments are passed straight to the cloud list request.
     */
    fun getCloudData(
        sortType: String, sortField: String, page: Int, pageSize: Int, resType: Int
    ) {
        apiServer?.getCloudList(sortType, sortField, page, pageSize, resType)?.subscribeOn(
            Schedulers.io()
        )?.observeOn(AndroidSchedulers.mainThread())?.subscribe(object :
            BaseObserver<CloudListResp>() {
            override fun onSuccess(t: CloudListResp) {
                mView?.getCloudDataSuccess(t)
            }

            override fun onError(msg: String?) {
                mView?.getCloudDataError()
            }

            override fun onComplete() {
                super.onComplete()
                // getCloudDataComplete is called after the base observer's onComplete has run.
                mView?.getCloudDataComplete()
            }
        })
    }

    fun cloudRename(request_id: String, title: String, fileEntity: FileEntity) {
        // The title's full pinyin, upper-cased with the default locale, is sent along with the
        // title.
        val pinYin = PingyinUtil.getFullSpell(title).toUpperCase()
        apiServer?.cloudRename(request_id, title, pinYin)?.subscribeOn(
            Schedulers.io()
        )?.observeOn(AndroidSchedulers.mainThread())?.subscribe(object :
            BaseObserver<BaseModel<Map<String, String>>>() {
            override fun onSuccess(t: BaseModel<Map<String, String>>) {
                // On success the view gets the new title and the entity, which is left for the
                // view to update. Errors are ignored, so a failed rename changes nothing on
                // screen.
                mView?.renameSuccessed(title, fileEntity)
            }

            override fun onError(msg: String?) {
            }
        })
    }

    fun cloudDel(list:List<String>, deleteData: ArrayList<FileEntity>) {
        val param = HashMap<String, Any>()
        // Only the ids go to the server, under "request_ids". deleteData is handed back to the
        // view on success, and a failure is dropped.
        param["request_ids"] = list
        apiServer?.cloudDel(param)?.subscribeOn(
            Schedulers.io()
        )?.observeOn(AndroidSchedulers.mainThread())?.subscribe(object :
            BaseObserver<BaseModel<Map<String, String>>>() {
            override fun onSuccess(t: BaseModel<Map<String, String>>) {
                mView?.cloudDelSuccessed(deleteData)
            }

            override fun onError(msg: String?) {
            }
        })
    }

    /**
     * Each label gets a type code, and the first entry, 10000, starts selected. Indices 1 to 4 map
     * to codes 0 to 3, index 5 maps to 5 and index 6 to 4, so the last two labels swap their
     * order.
     */
    fun getDocData(): ArrayList<DocEntity> {
        val tvStrings = arrayOf(
            "所有文档",
            "拍照识字",
            "文档扫描",
            "证照扫描",
            "文档翻译",
            "Excel识别",
            "图片转Word"
        )
        val data = ArrayList<DocEntity>()
        for (i in tvStrings.indices) {
            if (i == 0) {
                data.add(DocEntity(10000, tvStrings[i], true))
            } else {
                when (i) {
                    1 -> {
                        data.add(DocEntity(0, tvStrings[i], false))
                    }
                    2 -> {
                        data.add(DocEntity(1, tvStrings[i], false))
                    }
                    3 -> {
                        data.add(DocEntity(2, tvStrings[i], false))
                    }
                    4 -> {
                        data.add(DocEntity(3, tvStrings[i], false))
                    }
                    5 -> {
                        data.add(DocEntity(5, tvStrings[i], false))
                    }
                    else -> {
                        data.add(DocEntity(4, tvStrings[i], false))
                    }
                }
            }

        }

        return data
    }

    fun getDocSortType(): ArrayList<DocSortEntity> {
        val data = ArrayList<DocSortEntity>()
        val tvStrings = arrayOf(
            "修改时间(从新到旧)",
            "修改时间(从旧到新)",
            "创建时间(从新到旧)",
            "创建时间(从旧到新)",
            "文档名称(从A到Z)",
            "文档名称(从Z到A)"
        )

        // Each option's value is its index, 0 to 5, and only the first starts selected.
        for (j in tvStrings.indices) {
            if (j == 0) {
                data.add(DocSortEntity(tvStrings[j], j, true))
            } else {
                data.add(DocSortEntity(tvStrings[j], j, false))
            }
        }
        return data
    }

    fun getSortLayout(): ArrayList<LayoutSortEntity> {
        val data = ArrayList<LayoutSortEntity>()
        // Two layouts with values 0 and 1, and the first starts selected.
        data.add(LayoutSortEntity(R.drawable.icon_linea, true, 0))
        data.add(LayoutSortEntity(R.drawable.icon_layout, false, 1))
        return data
    }


    fun getBanner(content: Activity) {
        // Positions 6 and 10 are requested, sent under the "tabPosJson" key.
        val tabArr = ArrayList<Int>()
        tabArr.add(6)
        tabArr.add(10)
        val serverMap = HashMap<String, ArrayList<Int>>()
        serverMap["tabPosJson"] = tabArr
        HttpHelper.create(UserService::class.java, Constants.BASE_YUN_URL)
            .getTabPos("APP_ID_PLACEHOLDER", serverMap)
            .subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : RxSubscriber<PosTabResp>(content, false) {
                override fun onSuccess(t: PosTabResp) {
                    // A non-zero code, a null data or a null result gives the view getLocalData
                    // instead.
                    if (t.code == 0) {
                        if (t.data == null) {
                            mView?.setPosTab(getLocalData())
                        } else {
                            val map = t.data?.result
                            // An empty result map, a missing "10" key and an empty "10" list all
                            // end up with the local top list. A null result gets the local data.
                            if (map?.isEmpty() == true) {
                                // An empty result map is filled with the local top list under
                                // "10".
                                map[10.toString()] = localTop()
                            } else {
                                map?.let { o ->
                                    if (o.containsKey("10")) {
                                        val get = o["10"]
                                        // A null or empty "10" list is replaced with the local top
                                        // list, and the other keys are kept as the server sent
                                        // them.
                                        if (get == null || get.isEmpty()) {
                                            o.remove("10")
                                            o[10.toString()] = localTop()
                                        }
                                    } else {
                                        o[10.toString()] = localTop()
                                    }
                                }
                            }
                            // By this point any non-null map has a non-empty "10" entry.
                            mView?.setPosTab(map ?: getLocalData())
                        }
                    } else {
                        mView?.setPosTab(getLocalData())
                    }
                }

                override fun onFailure(msg: String?, code: Int) {
                    // Any request failure falls back to the same local map.
                    mView?.setPosTab(getLocalData())
                }

            })

    }


    /**
     * A map with only the "10" key, used whenever the server gives nothing usable.
     */
    fun getLocalData(): HashMap<String, ArrayList<AppData>> {
        val map = HashMap<String, ArrayList<AppData>>()
        map[10.toString()] = localTop()
        return map
    }

    fun localTop(): ArrayList<AppData> {
        // One AppData holding a single item with id "vip", target "zhifuye" and the ic_vip_home
        // icon.
        val top = ArrayList<AppData>()
        val data = ArrayList<AppItemData>()
        data.add(AppItemData("vip", "", R.drawable.ic_vip_home, "zhifuye", 0))
        top.add(AppData("", data))
        return top
    }

    fun getAd(content: Activity) {
        // The ad request passes 2 as its argument.
        HttpHelper.create(UserService::class.java, Constants.BASE_URL).getAd(2)
            .subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : RxSubscriber<AdEntity>(content) {
                override fun onSuccess(t: AdEntity) {
                    // data is cast to PopupData?, so a null data gives the view a null popup.
                    mView?.setAd((t.data as PopupData?)?.popup)
                }

                override fun onFailure(msg: String?, code: Int) {
                    // A failure also passes null, so the view handles a missing ad the same way in
                    // both cases.
                    mView?.setAd(null)
                }
            })
    }
}
