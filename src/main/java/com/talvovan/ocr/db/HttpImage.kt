/*
 * An ObjectBox entity for one image upload record, holding request, device and timestamp metadata
 * plus a to-one link to a FileEntity. The companion's `create` overloads build unsaved instances
 * with id 0. The shorter overloads fill in the missing values themselves: deviceId from
 * DeviceUtils, appType as "android", both timestamps from the current clock, and, when no
 * requestId is passed, a random UUID prefixed with "00". The overloads that take an imageId set
 * imagePath. The overloads that take only a filePath set filePath instead and leave imageId at 0
 * and imagePath empty.
 */
package com.talvovan.ocr.db

import com.talvovan.network.utils.DeviceUtils

import io.objectbox.BoxStore
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToOne

import java.io.Serializable
import java.util.UUID

@Entity
class HttpImage : Serializable {
    @Id
    var id: Long = 0
    var createTime: Long = 0
    var updateTime: Long = 0
    /**
     * Resolved through the generated HttpImage_ meta info; ObjectBox stores only the target's id,
     * so a FileEntity must be assigned through this relation before put for the link to persist.
     */
    var fileEntity: ToOne<FileEntity> = ToOne(this, HttpImage_.fileEntity)
    var imagePath:String = ""
    var requestId:String = ""
    var deviceId:String = ""
    var appType:String = ""
    var filePath: String = ""
    var imageId:Int = 0
    var isDelete: Boolean = false
    companion object {
        /**
         * Stores every value as given and reads neither the device nor the clock.
         */
        fun create(
            imageId: Int,
            imagePath: String,
            requestId: String,
            createTime: Long,
            updateTime: Long,
            appType: String,
            deviceId: String
        ): HttpImage {
            val image = HttpImage()
            image.imageId = imageId
            image.imagePath = imagePath
            image.deviceId = deviceId
            image.appType = appType
            image.requestId = requestId
            image.createTime = createTime
            image.updateTime = updateTime
            return image
        }

        fun create(imageId: Int, imagePath: String, requestId: String, createTime: Long, updateTime: Long): HttpImage {
            val image = HttpImage()
            image.imageId = imageId
            image.imagePath = imagePath
            image.deviceId = DeviceUtils().getDeviceID()
            image.appType = "android"
            image.requestId = requestId
            image.createTime = createTime
            image.updateTime = updateTime
            return image
        }

        fun create(imageId: Int, imagePath:String, requestId: String) : HttpImage {
            var image = HttpImage()
            image.imageId = imageId
            image.imagePath = imagePath
            image.requestId = requestId
            image.deviceId = DeviceUtils().getDeviceID()
            image.appType = "android"
            image.createTime = System.currentTimeMillis()
            image.updateTime = System.currentTimeMillis()
            return image
        }

        fun create(imageId: Int, imagePath:String) : HttpImage {
            val image = HttpImage()
            image.imageId = imageId
            image.imagePath = imagePath
            // Gives "00" followed by a 36-character UUID string, 38 characters in all, so each
            // call yields a different requestId.
            image.requestId = "00"+ UUID.randomUUID().toString()
            image.deviceId = DeviceUtils().getDeviceID()
            image.appType = "android"
            image.createTime = System.currentTimeMillis()
            image.updateTime = System.currentTimeMillis()
            return image
        }

        /**
         * Only filePath, requestId and the generated fields are set here, so imageId stays 0 and
         * imagePath stays empty.
         */
        fun create(filePath:String,requestId: String): HttpImage {
            val image = HttpImage()
            image.requestId = requestId
            image.deviceId = DeviceUtils().getDeviceID()
            image.appType = "android"
            image.filePath = filePath
            image.createTime = System.currentTimeMillis()
            image.updateTime = System.currentTimeMillis()
            return image
        }

        fun create(filePath:String): HttpImage {
            val image = HttpImage()
            image.requestId = "00"+ UUID.randomUUID().toString()
            image.deviceId = DeviceUtils().getDeviceID()
            image.appType = "android"
            image.filePath = filePath
            image.createTime = System.currentTimeMillis()
            image.updateTime = System.currentTimeMillis()
            return image
        }
    }
    @Transient
    @JvmField
    var __boxStore: BoxStore? = null
}
