package com.talvovan.base.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

object GsonUtils {
    private val gson = Gson()

    /**
     * 转成json
     *
     * @param obj
     * @return
     */
    fun toGson(obj: Any): String {
        // Null fields are left out of the output, unlike toJson.
        return gson.toJson(obj)
    }

    /**
     * 转成json
     *
     * @param obj
     * @return
     */
    fun toJson(obj: Any): String {
        // A new Gson is built on each call so that null fields are written as JSON null.
        return GsonBuilder().serializeNulls().create().toJson(obj)
    }

    /**
     * 转成bean
     *
     * @param gsonString
     * @param cls
     * @return
     */
    fun <T> toBean(gsonString: String?, cls: Class<T>): T {
        // Gson returns null for null input even though T is declared non-null.
        return gson.fromJson(gsonString, cls)
    }

    /**
     * 转成list
     *
     * @param gsonString
     * @param cls
     * @return
     */
    fun <T> toList(gsonString: String?, cls: Class<T>): List<T> {
        return gson.fromJson(gsonString, TypeToken.getParameterized(List::class.java, cls).type)
    }

    /**
     * 转成list中有map的
     *
     * @param gsonString
     * @return
     */
    fun <T> toListMaps(gsonString: String?): List<Map<String, T>> {
        return gson.fromJson(gsonString, object : TypeToken<List<Map<String, T>>>() {}.type)
    }

    /**
     * 转成map的
     *
     * @param gsonString
     * @return
     */
    fun <T> toMaps(gsonString: String?): Map<String, T> {
        return gson.fromJson(gsonString, object : TypeToken<Map<String, T>>() {}.type)
    }
}
