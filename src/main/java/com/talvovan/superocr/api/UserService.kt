/*
 * Declares the app's HTTP endpoints for Retrofit: account binding, SMS and social login, payment
 * orders, profile edits, feedback upload, upgrade checks, pop-up ads, privacy and home-screen
 * configuration. Each method returns an RxJava Observable that emits the parsed response entity;
 * with Retrofit's RxJava adapter the request is only sent when the caller subscribes. Every path
 * starts with "/", so it resolves against the host of the base URL and replaces any path that URL
 * carries. Request data travels as @Body objects, @FormUrlEncoded fields, @Multipart parts, and
 * @Path or @Query values placed into the URL.
 */
package com.talvovan.superocr.api

import com.talvovan.ocr.entity.BaseModel
import com.talvovan.superocr.entity.AdEntity
import com.talvovan.superocr.entity.AppDataResp
import com.talvovan.superocr.entity.DiscountRespEntity
import com.talvovan.superocr.entity.NoticePopCountResp
import com.talvovan.superocr.entity.PosTabResp
import com.talvovan.superocr.entity.PrivacyEntity
import com.talvovan.superocr.entity.VipItemResp
import com.talvovan.superocr.home.entity.HomeBtnEntity
import com.talvovan.superocr.mine.entity.CommomProblemEntity
import com.talvovan.superocr.mine.entity.CommonData
import com.talvovan.superocr.mine.entity.ConfigEntity
import com.talvovan.superocr.mine.entity.Info
import com.talvovan.superocr.mine.entity.LoginDataPhone
import com.talvovan.superocr.mine.entity.LoginDataSocial
import com.talvovan.superocr.mine.entity.MealInfo
import com.talvovan.superocr.mine.entity.ModelBean
import com.talvovan.superocr.mine.entity.NumberEntity
import com.talvovan.superocr.mine.entity.OldEntity
import com.talvovan.superocr.mine.entity.PayInfo
import com.talvovan.superocr.mine.entity.QueryCancel
import com.talvovan.superocr.mine.entity.SignEntity
import com.talvovan.superocr.mine.entity.UpdataInfo
import com.talvovan.superocr.mine.entity.VerificationEntity
import com.talvovan.superocr.mine.entity.VipResult
import com.talvovan.superocr.mine.entity.WeixinPayInfo
import io.reactivex.Observable
import java.util.ArrayList
import java.util.HashMap
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query

interface UserService {
    /**
     * The map is serialized by the configured converter as the request body, so its keys must
     * match what the server expects; the response shares the OldEntity shape with bind, unbind,
     * the old-mobile code request and cancelNumber.
     */
    @POST("/api/socialite/change/mobile")
    fun changeMobile(@Body map: HashMap<String, String>): Observable<OldEntity>

    /**
     * Same body convention as changeMobile: the caller's map is sent unchanged as the request
     * body.
     */
    @POST("/api/socialite/bind/social")
    fun bind(@Body map: HashMap<String, String>): Observable<OldEntity>

    /**
     * Retrofit substitutes socialType into the path and URL-encodes it; the POST carries no body,
     * so the path segment alone identifies which social account to unbind.
     */
    @POST("/api/socialite/unbind/{socialType}")
    fun unbind(@Path("socialType") socialType: String): Observable<OldEntity>

    /**
     * 获取当前登录手机号的短信验证码
     */
    @POST("/api/msg/send/me")
    fun getOldMobileCode(): Observable<OldEntity>

    /**
     * 验证当前登录手机号的验证码
     */
    @FormUrlEncoded
    @POST("/api/socialite/verify/old/mobile")
    fun verificationOldMobile(@Field("code") code: String): Observable<VerificationEntity>

    /**
     * 获取验证码
     */
    @FormUrlEncoded
    @POST("/api/msg/send")
    fun getCode(@Field("mobile") mobile: String, @Field("scene")scene: String = ""): Observable<CommonData>

    /**
     * 验证验证码登录
     */
    @POST("/api/auth/mobile")
    fun loginByMobile(@Body hashMap: HashMap<String, String>): Observable<LoginDataPhone>

    /**
     * Takes the same kind of string map as loginByMobile but returns LoginDataSocial, so its
     * response is parsed into a different entity from the phone logins.
     */
    @POST("/api/auth/social")
    fun loginByUmeng(@Body hashMap: HashMap<String, String>): Observable<LoginDataSocial>


    /**
     * Sends the token as a form field; the response type matches loginByMobile, so both phone
     * login paths yield LoginDataPhone.
     */
    @FormUrlEncoded
    @POST("/api/auth/oauth/mobile/android")
    fun onKeyLogin(@Field("token") token: String): Observable<LoginDataPhone>


    /**
     * 获取会员套餐详情接口
     */
    @GET("/api/pay/packages/android")
    fun getMeal(@Query("packageType") packageType: String): Observable<MealInfo>


    /**
     * 提交支付套餐订单
     */
    @POST("/api/pay/order/alipay")
    fun submitPay(@Body hashMap: HashMap<String, String>): Observable<PayInfo>


    /**
     * 提交支付套餐订单 微信支付
     */
    @POST("/api/pay/order/wechat")
    fun subWexinPay(@Body hashMap: HashMap<String, String>): Observable<WeixinPayInfo>


    /**
     * 用户自定义配置参数接口
     */
    @GET("/api/custom")
    fun getConfigParams(): Observable<ConfigEntity>

    /**
     * 获取我的信息
     */
    @GET("/api/auth/me")
    fun getMineInfo(): Observable<Info>

    /**
     * 获取用户账号信息
     */
    @GET("/api/auth/info")
    fun getNumberInfo(): Observable<NumberEntity>


    /**
     * 获取常见问题列表
     */
    @GET("/api/feedback/usual")
    fun getCommonProblem(): Observable<CommomProblemEntity>

    /**
     *意见反馈
     */
    @Multipart
    @POST("/api/feedback/app")
    fun feedBack(@PartMap map: Map<String, @JvmSuppressWildcards RequestBody>,
                 @Part file: Array<MultipartBody.Part>): Observable<CommonData>

    /**
     *检测升级
     */
    @GET("/svc/check/upgrade/202010610239699350/android")
    fun upgrade(@Query("code") code: String): Observable<UpdataInfo>


    /**
     *获取广告弹窗数据
     */
    @GET("/api/popup_window")
    fun getAd(@Query("position") path: Int): Observable<AdEntity>


    /**
     * 更新姓名
     */
    @FormUrlEncoded
    @POST("/api/user/name")
    fun updateName(@Field("name") name: String): Observable<BaseModel<Map<String, Any>>>


    /**
     * 更新性别和生日
     */
    @POST("/api/user/sex_birthday")
    fun updateSexOrBirthday(@Body map: HashMap<String, Any>): Observable<BaseModel<Map<String, Any>>>

    /**
     * 更新头像
     */
    @POST("/api/user/avatar")
    fun uploadAvatar(@Body body: RequestBody): Observable<BaseModel<Map<String, Any>>>


    /**
     * 使用兑换码
     */
    @FormUrlEncoded
    @POST("/api/spread/exchange")
    fun exchangeCode(@Field("code") code: String): Observable<BaseModel<Map<String, Any>>>


    /**
     * 注销手机号
     */
    @POST("/api/auth/cancellation")
    fun cancelNumber(): Observable<OldEntity>

    /**
     * 抽奖
     */
    @GET("/api/pay/packages/lottery")
    fun getLottery(): Observable<BaseModel<DiscountRespEntity>>

    /**
     * 签约
     */
    @POST("/api/pay/wechat/contract")
    @FormUrlEncoded
    fun getWeChatSign(@Field("packageId") packageId: String, @Field("prizeId") prizeId:String): Observable<SignEntity>


    /**
     * 查询注销状态
     */
    @GET("/api/auth/check/cancellation")
    fun queryUnbind(): Observable<QueryCancel>

    /**
     * 查询唯一tab列表
     */
    @POST("/svc/tab_position/tabpos_apps/{appId}")
    fun getTabPos(@Path("appId")appId: String,@Body map: HashMap<String,ArrayList<Int>>): Observable<PosTabResp>

    /**
     * 查询首页可用的App列表
     */
    @GET("/svc/tab_position/apps/{appId}/{appType}/{code}/{tabPos}")
    fun getAppData(@Path("appId")appId: String,@Path("appType")appType: String,
                          @Path("code")code: String,@Path("tabPos")tabPos: Int): Observable<AppDataResp>

    /**
     * packageId is an Int written into the path as its decimal string, unlike the string appId
     * values in the other /svc paths.
     */
    @GET("/svc/package/{packageId}")
    fun getVipPackage(@Path("packageId")packageId: Int): Observable<VipItemResp>

    /**
     * appId and appType go into the path while code travels as a query parameter, the same split
     * getVipData uses.
     */
    @GET("/svc/audit/modules/{appId}/{appType}")
    fun getModels(@Path("appId")appId: String,@Path("appType")appType: String,@Query("code")code: String): Observable<ModelBean>


    /**
     * The version string is sent as a query parameter while appId selects the path, following the
     * appId-in-path pattern of the other /svc endpoints.
     */
    @GET("/svc/privacy_version/{appId}")
    fun getPrivacyVersion(@Path("appId")appId: String,@Query("version")version: String): Observable<PrivacyEntity>

    /**
     * 查询每日提示用户更新隐私政策通知次数接口
     */
    @GET("/api/popup_window/authority_pop_times")
    fun getNoticePopCount() : Observable<NoticePopCountResp>

    /**
     * 获取VIP详情
     */
    @GET("/svc/vip/content/{appId}/{appType}")
    fun getVipData(@Path("appId")appId: String, @Path("appType")appType: String,@Query("code")code: String,@Query("channel")channel: String): Observable<VipResult>


    /**
     * 首页应用位置
     */
    @GET("/svc/tab_position/home/{appId}/{appType}/{code}")
    fun getHomeBtn(@Path("appId")appId: String, @Path("appType")appType: String,@Path("code")code: String):Observable<HomeBtnEntity>
}
