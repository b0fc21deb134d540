/*
 * Declares the Retrofit calls for OCR, office conversion, translation, trial counts and cloud
 * storage. Each call returns an RxJava Observable that emits the parsed response. Image-based
 * calls take a RequestBody built by the caller, and text translation plus restore, delete,
 * truncate and sync send a Map as the body. Rename is sent form-encoded instead. The cloud and
 * trash lists take the same five query parameters. Every path starts with a slash, so Retrofit
 * resolves it against the host root of the base URL and drops any path segment in that URL.
 */
package com.talvovan.ocr.apiservice

import com.talvovan.ocr.entity.BaseModel
import com.talvovan.ocr.entity.CloudFileResp
import com.talvovan.ocr.entity.CloudListResp
import com.talvovan.ocr.entity.OfficeEntity
import com.talvovan.ocr.entity.TranslateResp
import com.talvovan.ocr.entity.TrialTimesEntity
import com.talvovan.ocr.entity.UploadResp
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Has no implementation here; Retrofit's create supplies a proxy that builds each request from the
 * annotations.
 */
interface ApiServer {


    /**
     * 普通拍照识图
     */
    @POST("/api/ocr/generalBasic")
    fun printRecognition(@Body body: RequestBody): Observable<UploadResp>

    /**
     * 拍照识手写
     */
    @POST("/api/ocr/generalHandwriting")
    fun handwritingRecognition(@Body body: RequestBody): Observable<UploadResp>

    /**
     * The word and excel calls take the same kind of RequestBody and differ only in path. Both
     * parse the reply into OfficeEntity.
     */
    @POST("/api/ocr/word")
    fun conversionWord(@Body body: RequestBody): Observable<OfficeEntity>

    @POST("/api/ocr/excel")
    fun conversionExcel(@Body body: RequestBody): Observable<OfficeEntity>

    @POST("/api/translate/text")
    fun textTranslate(@Body body: Map<String, String>): Observable<TranslateResp>

    /**
     * Returns the same TranslateResp type as textTranslate, so callers can read both replies the
     * same way.
     */
    @POST("/api/translate/image")
    fun imageTranslate(@Body body: RequestBody): Observable<TranslateResp>


    /**
     * moduleType fills the path segment, and since encoded is not set Retrofit percent-escapes it,
     * slashes included.
     */
    @GET("/api/ocr/check_trial/{moduleType}")
    fun getTrialTimes(@Path("moduleType") moduleType: String): Observable<TrialTimesEntity>

    /**
     * Uses the same path shape and response type as getTrialTimes. A Retrofit Observable sends its
     * request on each subscription, so subscribing twice sends two requests.
     */
    @GET("/api/ocr/deduction_trial/{moduleType}")
    fun trialDeduction(@Path("moduleType") moduleType: String): Observable<TrialTimesEntity>

    /**
     * 云文件夹列表
     */
    @GET("/api/cloud_storage/list")
    fun getCloudList(@Query("sortType") sortType: String
                     , @Query("sortField") sortField: String
                     , @Query("page") page: Int
                     , @Query("pageSize") pageSize: Int
                     , @Query("resType") resType: Int): Observable<CloudListResp>


    /**
     * 回收站文件夹列表
     */
    @GET("/api/cloud_storage/trashed")
    fun getTrashList(@Query("sortType") sortType: String
                     , @Query("sortField") sortField: String
                     , @Query("page") page: Int
                     , @Query("pageSize") pageSize: Int
                     , @Query("resType") resType: Int): Observable<CloudListResp>


    /**
     *  上传一条文件记录
     */
    @POST("/api/cloud_storage/upload_file")
    fun cloudUploadFile(@Body body: RequestBody): Observable<CloudFileResp>


    /**
     * 恢复文件
     */
    @POST("/api/cloud_storage/restore")
    // @JvmSuppressWildcards keeps the Map bodies below Map<String, Any> for Retrofit, which refuses Map<String, ?>.
    fun restoreFile(@Body body: Map<String, @JvmSuppressWildcards Any>): Observable<BaseModel<Map<String, String>>>


    /**
     * 删除文件
     */
    @POST("/api/cloud_storage/destory")
    fun cloudDel(@Body body: Map<String, @JvmSuppressWildcards Any>): Observable<BaseModel<Map<String, String>>>


    /**
     * 回收站删除文件
     */
    @POST("/api/cloud_storage/truncate")
    fun trashDel(@Body body: Map<String, @JvmSuppressWildcards Any>): Observable<BaseModel<Map<String, String>>>


    /**
     * 同步
     */
    @POST("/api/cloud_storage/sync")
    fun cloudSnyc(@Body body: Map<String, @JvmSuppressWildcards Any>): Observable<BaseModel<Map<String, String>>>


    /**
     * 重命名
     */
    @FormUrlEncoded
    @POST("/api/cloud_storage/update")
    fun cloudRename(@Field("request_id") request_id: String,
                    @Field("title") title: String,
                    @Field("title_pinyin") title_pinyin: String
    ): Observable<BaseModel<Map<String, String>>>
}
