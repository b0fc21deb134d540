/*
 * Defines an ObjectBox entity for one file record, whose images live in a ToMany relation to
 * HttpImage. The same object serves as a multi-type list item, with layoutType as its view type,
 * and clone gives a shallow copy. The companion factories build records in different ways. create
 * and createMutli stamp times, device id, app type and the stored user id, and fill in a request
 * id. update sets only updateDate. cloud2FileEntity maps a server record by its res_type and marks
 * it as present only in the cloud.
 */
package com.talvovan.ocr.db

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.talvovan.base.utils.EmptyUtil
import com.talvovan.base.utils.SpHelper
import com.talvovan.network.utils.DeviceUtils
import com.talvovan.ocr.entity.CloudFileEntity
import io.objectbox.BoxStore
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToMany
import java.io.Serializable
import java.util.UUID

/**
 * 这是一条文件记录，包含图片列表
 */
@Entity
class FileEntity : Serializable, MultiItemEntity, Cloneable{
    /**
     * A value of 0 means the record is not stored yet; ObjectBox assigns the id when it is put.
     */
    @Id
    var id: Long = 0
    /**
     * Both dates are epoch milliseconds, which is why cloud2FileEntity multiplies the server's
     * second values by 1000.
     */
    var createDate: Long = 0
    var updateDate: Long = 0
    var imgUrl: String = ""
    var fileName: String = ""
    var watermark: String = ""
    var count: Int = 1
    /**
     * Defaults to 0 and is set to 2 only by cloud2FileEntity.
     */
    var isCloud : Int = 0//2 云端拉取
    var isSelected : Boolean = false//选中状态
    var isDelete: Boolean = false
    var content: String = ""
    var targetContent: String = ""
    var language: String = ""
    var targetLanguage: String = ""
    var deviceId: String = ""
    var appType: String = ""
    var httpFileId : Int = 0 //文件id
    var httpImageId: Int = 0 //图片id
    var httpImagePath: String = "" //图片path
    var requestId: String = "" //服务器的request_id
    var userId: String = ""
    /**
     * Both default to true, and records pulled from the cloud set both to false.
     */
    var isSaveLocal: Boolean = true
    var hasLocal: Boolean = true
    var officeUrl: String = ""//文档路径

    var imageUrls: MutableList<String> = mutableListOf()
    /**
     * cloud2FileEntity sets this from res_type: 0 gives 0, 1 gives 1, 2 gives 3, 3 gives 2, 4
     * gives 4 and 5 gives 5.
     */
    var actionType: Int = 0
    var secondActionType: Int = 0
    /**
     * getItemType returns this value, which is what picks the list view type.
     */
    var layoutType: Int = 0

    /**
     * The relation is built in the field initialiser, so the factories can add images before the
     * record is ever stored.
     */
    var httpImage: ToMany<HttpImage>? = ToMany(this, FileEntity_.httpImage)

    /**
     * ObjectBox fills this transient field so that a ToMany created by hand in a Kotlin entity can
     * resolve its targets; it is not persisted.
     */
    @JvmField
    @Transient
    var __boxStore: BoxStore? = null


    /**
     * ObjectBox uses this no-argument constructor when it loads rows.
     */
    constructor() {}

    /**
     * Sets only the four given fields, leaving dates, ids and requestId at their defaults for the
     * factories to fill.
     */
    constructor(imgUrl: String, fileName: String, actionType: Int, secondType: Int) {
        this.imgUrl = imgUrl
        this.fileName = fileName
        this.actionType = actionType
        this.secondActionType = secondType
    }


    override fun getItemType(): Int {
        return layoutType
    }

    /**
     * 覆写Object的clone方法时，一定要实现Cloneable接口，表示运行对象被复制
     * @throws CloneNotSupportedException
     */
    @Throws(CloneNotSupportedException::class)
    override fun clone(): FileEntity {
        // Object.clone copies fields shallowly, so the clone shares the same imageUrls list and
        // httpImage relation object as the original.
        return super.clone() as FileEntity
    }

    companion object {

        /**
         * 创建一条记录
         */
        fun create(url: String, fileName: String, type: Int, secondType: Int): FileEntity {
            return FileEntity(url, fileName, type, secondType).apply {
                createDate = System.currentTimeMillis()
                updateDate = System.currentTimeMillis()
                deviceId = DeviceUtils().getDeviceID().toString()
                appType = "android"
                userId = SpHelper.get("userId", "") as String
                if (EmptyUtil.isEmpty(requestId)) {
                    // The result is "00" followed by a 36-character UUID, 38 characters in all.
                    requestId = "00" + UUID.randomUUID().toString()
                }
            }
        }

        /**
         * 创建一条记录
         */
        fun createMutli(url: String, requesId: String): FileEntity {
            // A non-empty requesId is kept as given; otherwise a new "00"-prefixed UUID is used.
            // actionType is always fixed at 1 and secondActionType at 0.
            return FileEntity().apply {
                imgUrl = url
                secondActionType = 0
                actionType = 1
                createDate = System.currentTimeMillis()
                updateDate = System.currentTimeMillis()
                deviceId = DeviceUtils().getDeviceID().toString()
                appType = "android"
                userId = SpHelper.get("userId", "") as String
                if (EmptyUtil.isEmpty(requesId)) {
                    requestId = "00" + UUID.randomUUID().toString()
                } else {
                    requestId = requesId
                }
            }
        }

        /**
         * 更新一条记录
         */
        fun update(url: String, fileName: String, type: Int, secondType: Int): FileEntity {
            // Returns a new object rather than changing a stored one: its id and createDate are 0
            // and requestId is empty, so only the passed fields and updateDate are set.
            return FileEntity(url, fileName, type, secondType).apply {

                updateDate = System.currentTimeMillis()

            }
        }

        /**
         * 云端拉取的转换为本地
         */
        fun cloud2FileEntity(cloudFileEntity: CloudFileEntity): FileEntity {
            return FileEntity().apply {

                // A res_type outside 0 to 5 matches no branch, which leaves actionType 0 and adds
                // no images, while the common fields below are still set.
                when (cloudFileEntity.res_type) {

                    0 -> {
                        actionType = 0
                        content = cloudFileEntity.discern_text
                        httpImage?.add(
                            HttpImage.create(cloudFileEntity.file_server_file_id, cloudFileEntity.file_saved_path))

                    }
                    1 -> {
                        actionType = 1
                        // Adds one HttpImage for each child, carrying the child's request id and
                        // times scaled from seconds to milliseconds, for example 1700000000 to
                        // 1700000000000.
                        for (i in 0 until cloudFileEntity.children.size) {
                            httpImage?.add(
                                HttpImage.create(cloudFileEntity.children[i].file_server_file_id,
                                    cloudFileEntity.children[i].file_saved_path ?: "",
                                    cloudFileEntity.children[i].request_id,
                                    cloudFileEntity.children[i].create_time * 1000L,
                                    cloudFileEntity.children[i].update_time * 1000L))
                        }
                    }
                    2 -> {
                        actionType = 3
                        content = cloudFileEntity.discern_text
                        targetContent = cloudFileEntity.translate_target_text
                        language = cloudFileEntity.source_language
                        targetLanguage = cloudFileEntity.target_language
                        httpImage?.add(
                            HttpImage.create(cloudFileEntity.file_server_file_id, cloudFileEntity.file_saved_path))
                    }
                    3 -> {
                        actionType = 2
                        // sub_type is offset by 21, so 0 becomes 21, 4 becomes 25 and 5 becomes
                        // 26. Only those three add the back image as well; every other sub type
                        // gets just the front image.
                        secondActionType = cloudFileEntity.sub_type + 21
                        httpImage?.add(
                            HttpImage.create(cloudFileEntity.front_server_file_id, cloudFileEntity.front_saved_path))

                        if (secondActionType == 21 || secondActionType == 25 || secondActionType == 26) httpImage?.add(
                            HttpImage.create(cloudFileEntity.back_server_file_id, cloudFileEntity.back_saved_path))
                        watermark = cloudFileEntity.watermark

                    }
                    4 -> {
                        actionType = 4
                        httpFileId = cloudFileEntity.office_server_file_id
                        officeUrl = cloudFileEntity.office_saved_path
                        httpImage?.add(
                            HttpImage.create(cloudFileEntity.file_server_file_id, cloudFileEntity.file_saved_path))

                    }
                    5 -> {
                        actionType = 5
                        httpFileId = cloudFileEntity.office_server_file_id
                        officeUrl = cloudFileEntity.office_saved_path ?: ""
                        httpImage?.add(
                            HttpImage.create(cloudFileEntity.file_server_file_id, cloudFileEntity.file_saved_path))

                    }

                }

                // These fields are set after the branch for every res_type. httpImageId and
                // httpImagePath come from the file fields even for res_type 3, whose images come
                // from the front and back fields.
                isCloud = 2
                deviceId = cloudFileEntity.device_id
                appType = cloudFileEntity.app_type
                requestId = cloudFileEntity.request_id
                fileName = cloudFileEntity.title
                createDate = cloudFileEntity.create_time * 1000L
                updateDate = cloudFileEntity.update_time * 1000L
                isDelete = cloudFileEntity.`is_deleted`
                httpImageId = cloudFileEntity.file_server_file_id
                httpImagePath = cloudFileEntity.file_saved_path ?: ""
                // Both are false because the record's content exists only on the server.
                isSaveLocal = false
                hasLocal = false
                // userId comes from local preferences, not from the server record.
                userId = SpHelper.get("userId", "") as String

            }
        }
    }

}
