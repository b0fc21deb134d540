/*
 * Collects the string codes for page exposures, clicks and custom events sent through the
 * analytics helpers. Each screen has a page id, and most codes for that screen begin with the page
 * id's exact text followed by a _click_ or _custom_ segment, so one screen's codes share a prefix.
 * Some codes end with an underscore and others do not; nothing in this object adds to or changes
 * them.
 */
package com.talvovan.ocr.utils.spm

object SpmEvent {
    /**
     * Page id of the camera screen; every code through PHOTO_CLOSE, and TEXT_STYLE further down,
     * begins with this exact text.
     */
    const val PHOTO_PAGE = "paizhao_page" //打开首页（拍照页）的曝光
    const val PHOTO = "paizhao_page_click_paishe_" //整个相机区域
    const val PHOTO_SCAN = "paizhao_page_click_paizhaosaomiao" //拍照页面 拍照扫描
    const val PHOTO_TRANSLATE = "paizhao_page_click__paizhaofanyi" //拍照页面 拍照翻译
    const val PHOTO_LITERACY = "paizhao_page_click_paizhaoshizi" //拍照页面 拍照识字
    const val PHOTO_WORD = "paizhao_page_click_tupiantoword" //拍照页面 tuPianToWord
    const val PHOTO_CERTIFICATES = "paizhao_page_click_zhengjiansaomiao" //拍照页面 证件扫描
    const val PHOTO_EXCEL = "paizhao_page_click_excelshibie" //拍照页面 Excel识别
    const val CLOSE_FLASH_LAMP = "paizhao_page_click_shanguangdeng_" //闪光灯
    const val CHOOSE_ALBUM = "paizhao_page_click_xuanzexiangce" //选择相册
    const val LANGUAGE_CHOOSE = "paizhao_page_click_yuzhongqiehuan" //语种切换
    const val PHOTO_CLOSE = "paizhao_page_click_guanbi" //关闭相机

    /**
     * Page id of the text result page; the copy and proofreading codes below reuse it as their
     * prefix, and TEXT_COPY2 is a separate code from TEXT_COPY, not an alias.
     */
    const val TEXT_DISPLAY_PAGE_ID = "shizi_jieguo_page" //文字结果展示的展示
    const val TEXT_COPY = "shizi_jieguo_page_click_fuzhi" //复制文字
    const val TEXT_COPY2 = "shizi_jieguo_page_click_fuzhi2" //复制文字2
    const val TEXT_CHECK = "shizi_jieguo_page_click_jiaodui" //校对文字
    const val TEXT_CHECK_OUT = "shizi_jieguo_page_click_tuichujiaodui" //退出校对文字

    const val IMAGE_EDIT_PAGE_ID = "paizhaobianji_page" //图片编辑页的曝光
    const val TURN_RIGHT = "paizhaobianji_page_click_youzhuan_" //右转
    const val TURN_LEFT = "paizhaobianji_page_click_zuozhuan_" //左转
    const val IMAGE_EDIT = "paizhaobianji_page_custom_bianjisibian_" //编辑四边
    const val IMAGE_EDIT_NEXT = "paizhaobianji_page_click_xiayibu_" //下一步
    const val IMAGE_EDIT_SAVE = "paizhaobianji_page_click_baocun_" //保存

    /**
     * Every constant from here to COPY_TARGET shares the TRANSIENT_PAGE_ID prefix and names a
     * different click on that page, even though their trailing notes are identical.
     */
    const val TRANSIENT = "fanyi_jieguo_page_click_fanyi" //翻译点击
    const val TRANSIENT_PAGE_ID = "fanyi_jieguo_page" //翻译
    const val ORIGINAL_LANGUAGE = "fanyi_jieguo_page_click_yuanyuyan" //翻译
    const val TARGET_LANGUAGE = "fanyi_jieguo_page_click_mubiaoyuyan" //翻译
    const val COPY_ORIGINAL = "fanyi_jieguo_page_click_fuzhiyuanwen" //翻译
    const val COPY_TARGET = "fanyi_jieguo_page_click_fuzhiyiwen" //翻译

    const val EXCEL_PAGE_ID = "excel_jieguo_page" //Excel

    const val WORD_PAGE_ID = "word_jieguo_page"  //Word

    /**
     * Separate from CERTIFICATES_EDIT_PAGE_ID; per its note, the certificate type travels in the
     * event params, not in this code.
     */
    const val CERTIFICATES_CHOOSE = "zhengjian_page_click_xuanzezhegnjian_" //选择哪种证件，参数携带证件类型

    const val CERTIFICATES_EDIT_PAGE_ID = "zhengjian_bianji_page" //编辑
    const val CERTIFICATES_TURN_RIGHT = "zhengjian_bianji_page_click_youzhuan" // 右转
    const val CERTIFICATES_TURN_LEFT = "zhengjian_bianji_page_click_zuozhuan" // 左转
    const val ADD_WATER_MARK = "zhengjian_bianji_page_click_tainjiashuiyin" //作废|全免费
    const val CERTIFICATES_EDIT = "zhengjian_bianji_page_click_bianji" //编辑

    const val CERTIFICATES_GUILD = "zhengjian_tanchuan_page_custom_yindao" //引导弹窗
    const val MAKE_NOW = "zhengjian_tanchuan_page_click_lijizhizuo" //引导页立即制作

    const val COLOR_EDIT = "saomiao_moshixuanze_page_click_moshi_"  //彩色、灰色

    const val LANGUAGE_CHOOSE_PAGE = "shizi_xuanzeyuyan_page"  //语言选择
    const val LANGUAGE_ITEM = "shizi_xuanzeyuyan_page_click_yuyanxuanze_"  //语言选项 参加语种

    const val LOGIN_CUSTOM = "dengluhuichuan_page_custom_dneglushangbao"  //登录回传打开APP展示

    /**
     * One code covers both display and click, so per its note the two cases are told apart by a
     * property sent with the event.
     */
    const val AUTOMATIC = "paizhaobianji_page_click_zidongshibie_"  // 自动识别的展示和点击时机 通过属性确定

    // 扫描类型
    const val SCAN_TYPE = "saomiao_page_click_"

    const val TEXT_STYLE = "paizhao_page_click_zititiaozheng_"  // 字体调整

    // 文件
    const val EXCEL_PAGE_SHARE_CLICK = "excel_jieguo_page_click_fenxiang"

    const val WORD_PAGE_SHARE_CLICK = "word_jieguo_page_click_fenxiang"

    /**
     * The document-list codes from here to the end share one prefix; the _click_ codes mark taps,
     * while the two _custom_ codes mark dialogs being shown.
     */
    const val FILE_ALL_SELECT_CLICK = "wendang_page_click_bianji_quanxuan_" //全选点击

    const val FILE_ALL_SELECT_CANCLE_CLICK = "wendang_page_click_bianji_quxiaoquanxuan_" //取消全选点击

    const val FILE_DEL_CLICK = "wendang_page_click_bianji_shanchu_" //删除点击

    const val FILE_CANCLE_CLICK = "wendang_page_click_bianji_quxiaocaozuo_" //取消操作点击

    const val FILE_CHECKED_CLICK = "wendang_page_click_bianji_gouxuan_" //勾选点击

    /**
     * Its note says it carries no params, so it fits the spmOnCustomEvent overload that takes only
     * a code.
     */
    const val FILE_DEL_DIALOG = "wendang_page_custom_scwjjtc_" //删除文件夹弹窗――（参数：无）

    const val FILE_DEL_DIALOG_CANCLE_CLICK = "wendang_page_click_scwjjtc_quxiao_" //取消文件夹弹窗点击

    const val FILE_DEL_DIALOG_SURE_CLICK = "wendang_page_click_scwjjtc_queding_" //确定文件夹弹窗点击

    const val FILE_RENAME_DIALOG = "wendang_page_custom_wjjcmm_" //文件夹穿马甲展示――（参数：无）

    const val FILE_RENAME_DIALOG_CANCLE_CLICK = "wendang_page_click_wjjcmm_quxiao_" //文件夹穿马甲取消点击

    const val FILE_RENAME_DIALOG_INPUT_CLICK = "wendang_page_click_wjjcmm_shurukuang_" //文件夹穿马甲输入框点击

    const val FILE_RENAME_DIALOG_SURE_CLICK = "wendang_page_click_wjjcmm_queren_" //文件夹穿马甲确认点击
}
