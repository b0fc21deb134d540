/*
 * Builds a CloudFileEntity, a Serializable record with snake_case fields, from a local FileEntity,
 * choosing one builder per file kind by actionType. Every builder but the fallback copies title,
 * pinyin title, timestamps, server ids and paths, and sets a fixed res_type. All five builders
 * fill a blank request id, device id or app type on the source FileEntity first and save it
 * through ObjectBox, so later conversions of the same record reuse those values. The scanning
 * builder also nests one child entity per page image.
 */
package com.talvovan.ocr.entity

import com.talvovan.base.utils.EmptyUtil
import com.talvovan.network.utils.DeviceUtils
import com.talvovan.ocr.db.FileEntity
import com.talvovan.ocr.db.ObjectBox
import com.talvovan.ocr.utils.PingyinUtil
import java.io.Serializable
import java.util.UUID

/**
 * All fields have defaults, so CloudFileEntity() gives a blank record that each builder fills
 * field by field; as a data class, equals and hashCode cover every field, the nested children list
 * included.
 */
data class CloudFileEntity(
        var request_id: String = "",
        var res_type: Int = -1,
        var title: String = "",
        var title_pinyin: String = "",
        var device_id: String = "",
        var app_type: String = "",
        var discern_text: String = "",
        var create_time: Long =0,
        var update_time: Long =0,
        var file_server_file_id:Int = 0,
        var file_saved_path:String = "",
        var is_deleted: Boolean = false,
        var sub_type:Int = 0,
        var front_server_file_id:Int = 0,
        var front_saved_path:String = "",
        var back_server_file_id:Int = 0,
        var back_saved_path:String = "",
        var watermark:String = "",
        var translate_target_text:String = "",
        var source_language:String = "",
        var target_language:String = "",
        var office_server_file_id:Int = 0,
        var office_saved_path:String = "",
        var children:ArrayList<CloudFileEntity> = ArrayList()): Serializable {

    companion object{

        /**
         * Maps actionType to a builder; any unlisted value returns an all-default entity with
         * res_type -1 and saves nothing to ObjectBox.
         */
        fun createEntity(file: FileEntity):CloudFileEntity{
            return when(file.actionType){
                0 -> createLiteRacy(file)
                1 -> createScanning(file)
                // actionType and res_type differ here: actionType 2 (certificate) yields res_type
                // 3, and actionType 3 (translation) yields res_type 2 below.
                2 -> createCertificate(file)
                3 -> createTranslation(file)
                4 -> createWord(file)
                5 -> createExcel(file)
                else -> CloudFileEntity()
            }
        }

        /**
         * Recognised-text record: res_type 0, carrying the recognised content in discern_text
         * alongside the single image id and path.
         */
        private fun createLiteRacy(file: FileEntity):CloudFileEntity{
            val cloudFile = CloudFileEntity()
            if(EmptyUtil.isEmpty(file.requestId)){
                // A new id is "00" followed by a random UUID string. It is written back to the
                // FileEntity and saved at once, so the next call takes the else branch and returns
                // the same id. Each of the three fallbacks below saves separately, so one call can
                // save up to three times.
                cloudFile.request_id = "00"+ UUID.randomUUID().toString()
                file.requestId = cloudFile.request_id
                ObjectBox.save(FileEntity::class.java,file)
            }else{
                cloudFile.request_id = file.requestId
            }
            if(EmptyUtil.isEmpty(file.deviceId)){
                // The device id is read from a new DeviceUtils instance and stored on the
                // FileEntity too, so later conversions keep it.
                cloudFile.device_id = DeviceUtils().getDeviceID().toString()
                file.deviceId = cloudFile.device_id
                ObjectBox.save(FileEntity::class.java,file)
            }else{
                cloudFile.device_id = file.deviceId
            }
            if(EmptyUtil.isEmpty(file.appType)){
                // A blank app type defaults to "android" and is persisted like the ids above.
                cloudFile.app_type = "android"
                file.appType = cloudFile.app_type
                ObjectBox.save(FileEntity::class.java,file)
            }else{
                cloudFile.app_type = file.appType
            }
            cloudFile.res_type = 0
            cloudFile.title = file.fileName
            // The file name is converted by PingyinUtil.getFullSpell, and the result is
            // upper-cased with the default locale.
            cloudFile.title_pinyin = PingyinUtil.getFullSpell(file.fileName).toUpperCase()
            cloudFile.discern_text = file.content
            // Integer division by 1000 drops the last three digits, e.g. 1700000000999 becomes
            // 1700000000.
            cloudFile.create_time = file.createDate/1000
            cloudFile.update_time = file.updateDate/1000
            cloudFile.file_server_file_id = file.httpImageId
            // Any value EmptyUtil treats as empty is sent as "", so file_saved_path always holds a
            // String.
            cloudFile.file_saved_path = if(EmptyUtil.isEmpty(file.httpImagePath)) "" else file.httpImagePath
            cloudFile.is_deleted = file.isDelete
            return cloudFile
        }

        /**
         * Scanned document with res_type 1, holding one child entity per entry of httpImage. Child
         * entities take their request ids as stored. Their device id and app type fallbacks are
         * never written back or saved.
         */
        private fun createScanning(file: FileEntity):CloudFileEntity{
            val children = ArrayList<CloudFileEntity>()
            // When httpImage is null, the loop is skipped and the parent carries an empty children
            // list.
            file.httpImage?.let {
                for(i in 0 until it.size){
                    val cloudFile = CloudFileEntity()
                    cloudFile.res_type = 1
                    cloudFile.file_server_file_id = it[i].imageId
                    cloudFile.file_saved_path = it[i].imagePath
                    cloudFile.create_time = it[i].createTime/1000
                    cloudFile.update_time = it[i].updateTime/1000
                    cloudFile.request_id = it[i].requestId
                    cloudFile.is_deleted = it[i].isDelete
                    // A blank per-image device id is replaced only in the child copy, so every
                    // conversion reads DeviceUtils again for that image.
                    cloudFile.device_id = if(EmptyUtil.isEmpty(it[i].deviceId)) DeviceUtils().getDeviceID().toString() else it[i].deviceId
                    cloudFile.app_type = if(EmptyUtil.isEmpty(it[i].appType)) "android" else it[i].appType
                    children.add(cloudFile)
                }
            }
            val cloudFile = CloudFileEntity()
            if(EmptyUtil.isEmpty(file.requestId)){
                cloudFile.request_id = "00"+ UUID.randomUUID().toString()
                file.requestId = cloudFile.request_id
                ObjectBox.save(FileEntity::class.java,file)
            }else{
                cloudFile.request_id = file.requestId
            }
            cloudFile.res_type = 1
            cloudFile.title = file.fileName
            cloudFile.title_pinyin = PingyinUtil.getFullSpell(file.fileName).toUpperCase()
            if(EmptyUtil.isEmpty(file.deviceId)){
                cloudFile.device_id = DeviceUtils().getDeviceID().toString()
                file.deviceId = cloudFile.device_id
                ObjectBox.save(FileEntity::class.java,file)
            }else{
                cloudFile.device_id = file.deviceId
            }
            if(EmptyUtil.isEmpty(file.appType)){
                cloudFile.app_type = "android"
                file.appType = cloudFile.app_type
                ObjectBox.save(FileEntity::class.java,file)
            }else{
                cloudFile.app_type = file.appType
            }
            cloudFile.create_time = file.createDate/1000
            cloudFile.update_time = file.updateDate/1000
            cloudFile.file_server_file_id = file.httpImageId
            cloudFile.file_saved_path = if(EmptyUtil.isEmpty(file.httpImagePath)) "" else file.httpImagePath
            cloudFile.is_deleted = file.isDelete
            // The parent's ids are filled and persisted after the children are built, so the
            // children never inherit the parent's request id.
            cloudFile.children = children
            return cloudFile
        }

        /**
         * Certificate record with res_type 3 and front and back image references. sub_type and the
         * image layout depend on secondActionType.
         */
        private fun createCertificate(file: FileEntity):CloudFileEntity{
            val cloudFile = CloudFileEntity()
            if(EmptyUtil.isEmpty(file.requestId)){
                cloudFile.request_id = "00"+ UUID.randomUUID().toString()
                file.requestId = cloudFile.request_id
                ObjectBox.save(FileEntity::class.java,file)
            }else{
                cloudFile.request_id = file.requestId
            }
            if(EmptyUtil.isEmpty(file.deviceId)){
                cloudFile.device_id = DeviceUtils().getDeviceID().toString()
                file.deviceId = cloudFile.device_id
                ObjectBox.save(FileEntity::class.java,file)
            }else{
                cloudFile.device_id = file.deviceId
            }
            if(EmptyUtil.isEmpty(file.appType)){
                cloudFile.app_type = "android"
                file.appType = cloudFile.app_type
                ObjectBox.save(FileEntity::class.java,file)
            }else{
                cloudFile.app_type = file.appType
            }
            cloudFile.res_type = 3
            cloudFile.title = file.fileName
            cloudFile.title_pinyin = PingyinUtil.getFullSpell(file.fileName).toUpperCase()
            cloudFile.create_time = file.createDate/1000
            cloudFile.update_time = file.updateDate/1000
            cloudFile.file_server_file_id = file.httpImageId
            cloudFile.file_saved_path =if(EmptyUtil.isEmpty(file.httpImagePath)) "" else file.httpImagePath
            cloudFile.is_deleted = file.isDelete
            // sub_type is secondActionType offset by 21, e.g. 21 gives 0, 25 gives 4 and 26 gives
            // 5.
            cloudFile.sub_type = file.secondActionType - 21
            // Kinds 21, 25 and 26 read both entries 0 and 1 of httpImage, so a non-null list must
            // hold at least two images or indexing throws. Empty paths are normalised to "".
            if(file.secondActionType==21 || file.secondActionType==25 || file.secondActionType==26){
                file.httpImage?.let {
                    cloudFile.front_server_file_id = it[0].imageId
                    cloudFile.front_saved_path =if(EmptyUtil.isEmpty(it[0].imagePath)) "" else it[0].imagePath
                    cloudFile.back_server_file_id = it[1].imageId
                    cloudFile.back_saved_path =if(EmptyUtil.isEmpty(it[1].imagePath)) "" else it[1].imagePath
                }
            }else{
                // Other kinds read only entry 0 for the front. Its path is copied as is, and the
                // back fields keep their defaults of 0 and "".
                file.httpImage?.let {
                    cloudFile.front_server_file_id = it[0].imageId
                    cloudFile.front_saved_path =it[0].imagePath
                }
            }
            // The watermark is copied only for certificates. No other builder sets it.
            cloudFile.watermark = file.watermark
            return cloudFile
        }

        /**
         * Translation record with res_type 2. Besides the recognised source text, it carries the
         * translated text and both language codes from the FileEntity.
         */
        private fun createTranslation(file: FileEntity):CloudFileEntity{
            val cloudFile = CloudFileEntity()
            if(EmptyUtil.isEmpty(file.requestId)){
                cloudFile.request_id = "00"+ UUID.randomUUID().toString()
                file.requestId = cloudFile.request_id
                ObjectBox.save(FileEntity::class.java,file)
            }else{
                cloudFile.request_id = file.requestId
            }
            if(EmptyUtil.isEmpty(file.deviceId)){
                cloudFile.device_id = DeviceUtils().getDeviceID().toString()
                file.deviceId = cloudFile.device_id
                ObjectBox.save(FileEntity::class.java,file)
            }else{
                cloudFile.device_id = file.deviceId
            }
            if(EmptyUtil.isEmpty(file.appType)){
                cloudFile.app_type = "android"
                file.appType = cloudFile.app_type
                ObjectBox.save(FileEntity::class.java,file)
            }else{
                cloudFile.app_type = file.appType
            }
            cloudFile.res_type = 2
            cloudFile.title = file.fileName
            cloudFile.title_pinyin = PingyinUtil.getFullSpell(file.fileName).toUpperCase()
            cloudFile.discern_text = file.content
            cloudFile.create_time = file.createDate/1000
            cloudFile.update_time = file.updateDate/1000
            cloudFile.file_server_file_id = file.httpImageId
            cloudFile.file_saved_path =if(EmptyUtil.isEmpty(file.httpImagePath)) "" else file.httpImagePath
            cloudFile.is_deleted = file.isDelete
            cloudFile.translate_target_text = file.targetContent
            cloudFile.source_language = file.language
            cloudFile.target_language = file.targetLanguage
            return cloudFile
        }

        /**
         * Word export with res_type 4. It sets office_server_file_id and office_saved_path from
         * httpFileId and officeUrl. It sets no discern_text or file_saved_path, and officeUrl is
         * not normalised like the image paths.
         */
        private fun createWord(file: FileEntity):CloudFileEntity{
            val cloudFile = CloudFileEntity()
            if(EmptyUtil.isEmpty(file.requestId)){
                cloudFile.request_id = "00"+ UUID.randomUUID().toString()
                file.requestId = cloudFile.request_id
                // The named arguments call the same save as the positional calls elsewhere.
                ObjectBox.save(className = FileEntity::class.java,item = file)
            }else{
                cloudFile.request_id = file.requestId
            }
            if(EmptyUtil.isEmpty(file.deviceId)){
                cloudFile.device_id = DeviceUtils().getDeviceID().toString()
                file.deviceId = cloudFile.device_id
                ObjectBox.save(FileEntity::class.java,file)
            }else{
                cloudFile.device_id = file.deviceId
            }
            if(EmptyUtil.isEmpty(file.appType)){
                cloudFile.app_type = "android"
                file.appType = cloudFile.app_type
                ObjectBox.save(FileEntity::class.java,file)
            }else{
                cloudFile.app_type = file.appType
            }
            cloudFile.res_type = 4
            cloudFile.title = file.fileName
            cloudFile.title_pinyin = PingyinUtil.getFullSpell(file.fileName).toUpperCase()
            cloudFile.create_time = file.createDate/1000
            cloudFile.update_time = file.updateDate/1000
            cloudFile.file_server_file_id = file.httpImageId
            cloudFile.office_server_file_id = file.httpFileId
            cloudFile.office_saved_path = file.officeUrl
            cloudFile.is_deleted = file.isDelete
            return cloudFile
        }

        /**
         * Spreadsheet export with res_type 5, built with the same fields as the Word builder. It
         * fills the device id and app type before the request id, but with the same results, since
         * each fallback only depends on its own field.
         */
        private fun createExcel(file: FileEntity):CloudFileEntity{
            val cloudFile = CloudFileEntity()
            if(EmptyUtil.isEmpty(file.deviceId)){
                cloudFile.device_id = DeviceUtils().getDeviceID().toString()
                file.deviceId = cloudFile.device_id
                ObjectBox.save(FileEntity::class.java,file)
            }else{
                cloudFile.device_id = file.deviceId
            }
            if(EmptyUtil.isEmpty(file.appType)){
                cloudFile.app_type = "android"
                file.appType = cloudFile.app_type
                ObjectBox.save(FileEntity::class.java,file)
            }else{
                cloudFile.app_type = file.appType
            }
            if(EmptyUtil.isEmpty(file.requestId)){
                cloudFile.request_id = "00"+ UUID.randomUUID().toString()
                file.requestId = cloudFile.request_id
                ObjectBox.save(FileEntity::class.java,file)
            }else{
                cloudFile.request_id = file.requestId
            }
            cloudFile.res_type = 5
            cloudFile.title = file.fileName
            cloudFile.title_pinyin = PingyinUtil.getFullSpell(file.fileName).toUpperCase()
            cloudFile.create_time = file.createDate/1000
            cloudFile.update_time = file.updateDate/1000
            cloudFile.file_server_file_id = file.httpImageId
            cloudFile.office_server_file_id = file.httpFileId
            cloudFile.office_saved_path = file.officeUrl
            cloudFile.is_deleted = file.isDelete
            return cloudFile
        }
    }

}
