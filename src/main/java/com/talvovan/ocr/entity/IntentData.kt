/*
 * Bundles type codes, language codes, image URLs, text and file identifiers into one Parcelable
 * object. A Parcel stores no field names, so writeToParcel and the Parcel constructor must handle
 * the same fields in the same order with matching types. CREATOR rebuilds each instance through
 * that constructor.
 */
package com.talvovan.ocr.entity

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
class IntentData() : Parcelable {
    var fromType = 0

    // 语言
    var languageType = ""
    var secondEventType = 0
    var eventType = 0
    var imageUrls: List<String> = mutableListOf()
    var fromId = 0L
    var name = ""
    var mark = ""
    var content = ""
    var targetContent = ""
    var targetLanguage = ""
    var officeUrl = ""
    var fileId: Int = 0

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field on
     * only one side shifts every later read onto the wrong value.
     */
    constructor(parcel: Parcel) : this() {
        fromType = parcel.readInt()
        // Uses !! here, so a missing string throws, while the later strings fall back to empty
        // instead.
        languageType = parcel.readString()!!
        secondEventType = parcel.readInt()
        eventType = parcel.readInt()
        // createStringArrayList pairs with writeStringList and builds a new list from the parcel.
        imageUrls = parcel.createStringArrayList()!!
        fromId = parcel.readLong()
        name = parcel.readString() ?: ""
        mark = parcel.readString() ?: ""
        content = parcel.readString() ?: ""
        targetContent = parcel.readString() ?: ""
        targetLanguage = parcel.readString() ?: ""
        officeUrl = parcel.readString() ?: ""
        fileId = parcel.readInt()
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(fromType)
        parcel.writeString(languageType)
        parcel.writeInt(secondEventType)
        parcel.writeInt(eventType)
        parcel.writeStringList(imageUrls)
        parcel.writeLong(fromId)
        parcel.writeString(name)
        parcel.writeString(mark)
        parcel.writeString(content)
        parcel.writeString(targetContent)
        parcel.writeString(targetLanguage)
        parcel.writeString(officeUrl)
        parcel.writeInt(fileId)
    }

    /**
     * Returns 0 because only ints, longs, strings and a string list are written, with no file
     * descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The Parcelable mechanism looks for a static field named CREATOR, which this named companion
     * object supplies.
     */
    companion object CREATOR : Parcelable.Creator<IntentData> {
        override fun createFromParcel(parcel: Parcel): IntentData {
            return IntentData(parcel)
        }

        /**
         * Every slot starts as null and is left for the caller to fill.
         */
        override fun newArray(size: Int): Array<IntentData?> {
            return arrayOfNulls(size)
        }
    }
}
