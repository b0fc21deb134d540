/*
 * Gathers the analytics event ids the app reports, as string constants in one object. Most ids are
 * a page id such as LAUNCH_PAGE, LOGIN_PAGE or FILE_PAGE, then an action segment such as _click_,
 * _view_, _custom_ or _slide_, then a name. For that reason each group declares its page constant
 * first and builds that page's event constants from it. Some ids end in an underscore, so anything
 * appended to them forms its own segment, e.g. HOME_BANNER_CLICK + 2 gives
 * shouye_page_click_banner_2.
 */
package com.talvovan.superocr.global

/**
 * Every member is const val, and each concatenation joins only literals and other consts, so every
 * id is fixed at compile time; for example AGREEMENT_AGREE is qidong_page_click_tongyi. Editing a
 * page constant changes every id built from it at once. AGREEMENT_PRIVACY_PAGE and
 * AGREEMENT_USER_PAGE start with their own literal prefixes rather than LAUNCH_PAGE, so such an
 * edit leaves them unchanged. LITERACY_PAGE is a page id on its own, and no other id here is built
 * from it.
 */
object SpmEvent {
    //启动 Started
    const val LAUNCH_PAGE = "qidong_page"

    //弹框1_打开
    const val AGREEMENT_DIALOG = LAUNCH_PAGE + "_view_xieyitanchuang1"

    //弹框1_点击同意
    const val AGREEMENT_AGREE = LAUNCH_PAGE + "_click_tongyi"

    //弹框1_点击不同意
    const val AGREEMENT_DISAGREE = LAUNCH_PAGE + "_click_butongyi"

    //弹框2_打开
    const val AGREEMENT_DIALOG2 = LAUNCH_PAGE + "_view_xieyitanchuang2"

    //弹框2_点击我再想想
    const val AGREEMENT_THINK_AGAIN = LAUNCH_PAGE + "_click_wozaixiangxiang"

    //弹框2_点击仍不同意
    const val AGREEMENT_STILL_DISAGREE = LAUNCH_PAGE + "_click_renbutongyi"

    //弹框1_点击《用户协议》
    const val AGREEMENT_USER = LAUNCH_PAGE + "_click_yonghuxieyi"

    //弹框1_点击《隐私政策》
    const val AGREEMENT_PRIVACY = LAUNCH_PAGE + "_click_yinsizhence"

    //弹框1_点击《隐私政策》详情页
    const val AGREEMENT_PRIVACY_PAGE = "yinsizhengce" + "_page_view_yinsizhengce"

    //弹框1_点击《用户协议》详情页
    const val AGREEMENT_USER_PAGE = "yonghuxieyi" + "_page_view_yonhuxieyi"

    //弹框1_左右滑动
    const val AGREEMENT_SLIDE = LAUNCH_PAGE + "_slide_huandongtanchuang"

    //弹框2_点击《用户协议》
    const val AGREEMENT_USER2 = LAUNCH_PAGE + "_view_yonghuxieyi2"

    //弹框2_点击《隐私政策》
    const val AGREEMENT_PRIVACY2 = LAUNCH_PAGE + "_view_yinsizhence2"


    //登录页 Login
    const val LOGIN_PAGE = "denglu_page"
    // 微信登录按钮
    const val LOGIN_WEIXIN_CLICK = LOGIN_PAGE + "_click_weixindenglu"

    //一键登录
    const val LOGIN_CLICK_WITH_ONE = LOGIN_PAGE + "_click_yijiandenglu"

    //切换登录方式
    const val LOGIN_CHANGE_OTHER_CLICK = LOGIN_PAGE + "_click_qiehuanqitadenglufangshi"

    //手机号输入框
    const val LOGIN_PHONE_INPUT_CLICK = LOGIN_PAGE + "_click_shoujihaoshuru"

    //验证码输入框
    const val LOGIN_YZM_INPUT_CLICK = LOGIN_PAGE + "_click_yanzhengmashuru"
    //发送验证码按钮
    const val LOGIN_SEND_YZM_CLICK = LOGIN_PAGE + "_click_fasongyanzhenma"
    //重新发送验证码
    const val LOGIN_SEND_YZM_RETRY_CLICK = LOGIN_PAGE + "_click_chongxinfasong"
    //登陆按钮
    const val LOGIN_CLICK = LOGIN_PAGE + "_click_lijidenglu"

    //首页 Home

    const val HOME_PAGE = "shouye_page"
    //首页弹窗曝光
    const val HOME_DIALOG_SHOW = HOME_PAGE + "_custom_yunyintanchuang"

    //首页弹窗点击
    const val HOME_DIALOG_CLICK = HOME_PAGE + "_click_yunyintanchuang"

    //首页弹窗关闭
    const val HOME_DIALOG_CLOSE_CLICK = HOME_PAGE + "_click_yunyintanchuangguanbi"

    //首页icon点击
    const val HOME_ICON_CLICK = HOME_PAGE + "_click_yunyingwei_"

    //首页banner
    //首页banner选中
    const val HOME_BANNER_SELECTED = HOME_PAGE + "_view_page_banner_"
    //首页banner点击
    const val HOME_BANNER_CLICK = HOME_PAGE + "_click_banner_"

    //首页搜索框全部按钮点击
    const val HOME_ICON_MORE_CLICK = HOME_PAGE + "_click_quanbuanniu"
    //首页搜索框点击
    const val HOME_ICON_SEARCH_CLICK = HOME_PAGE + "_click_sousuoyunyingwei"

    //首页悬浮运营位曝光
    const val HOME_DIALOG_BOTTOM_SHOW = HOME_PAGE + "_view_page_xuanfuyunyingwei"
    //首页悬浮运营位点击
    const val HOME_DIALOG_BOTTOM_CLICK = HOME_PAGE + "_click_xuanfuyunyingwei"

    //文档页 My Document
    const val FILE_PAGE = "wendang_page"
    //文档页排序
    const val FILE_SORT_CLICK = FILE_PAGE + "_click_paixu"
    //文档页排序类型选择
    const val FILE_SORT_TYPE_CLICK = FILE_PAGE + "_click_paixuanxuanze_"
    //文档页排序取消
    const val FILE_SORT_CANCLE_CLICK = FILE_PAGE + "_click_paixuquxiao"
    //文档页拍摄
    const val FILE_CAMARE_CLICK = FILE_PAGE + "_click_paishe"
    //文档页缩略图
    const val FILE_GRID_LAYOUT_CLICK = FILE_PAGE + "_click_suoluetu"
    //文档页列表图
    const val FILE_LINEAR_LAYOUT_CLICK = FILE_PAGE + "_click_liebiaotu"
    //文档页编辑
    const val FILE_EDIT_CLICK = FILE_PAGE + "_click_bianji"
    //文档页编辑更多项按钮
    const val FILE_MORE = FILE_PAGE + "_click_gengduogongneng"
    //文档页编辑更多项
    const val FILE_MORE_ITEM_CLICK = FILE_PAGE + "_click_gengduogongneng_"
    //重命名弹窗
    const val FILE_RENAME_DIALOG = FILE_PAGE + "_custom_wjjcmm_"
    //重命名输入框
    const val FILE_RENAME_DIALOG_INPUT_CLICK = FILE_PAGE + "_click_wjjcmm_shurukuang_"
    //重命名确认
    const val FILE_RENAME_DIALOG_SURE_CLICK = FILE_PAGE + "_click_wjjcmm_queren_"
    //重命名取消
    const val FILE_RENAME_DIALOG_CANCLE_CLICK = FILE_PAGE + "_click_wjjcmm_quxiao_"
    //文档筛选
    const val SELECT_FILE_TYPE_CLICK = FILE_PAGE + "_click_wendanshaixuan_"
    //顶部横滑标签滚动
    const val FILE_SCROLL_CLICK = FILE_PAGE + "_click_xiangzuohuadong_"
    //横滑
    const val FILE_SCROLL = FILE_PAGE + "_slide_xiangzuohuadong"
    //搜索框点击
    const val QUERY_CLICK = FILE_PAGE + "_click_sousuokuang"
    //搜索框删除icon点击
    const val QUERY_DELETE = FILE_PAGE + "_click_shanchu"
    //搜索框取消按钮点击
    const val QUERY_CANCEL = FILE_PAGE + "_click_quxiao"
    //无结果 曝光
    const val QUERY_NO_RESULT = FILE_PAGE + "_view_wujieguo"
    //搜索条目click
    const val QUERY_ITEM_CLICK = FILE_PAGE + "_click_sousuojieguo"
    //文档页客户端弹框曝光
    const val FILE_CUSTOM_DIALOG_SHOW = FILE_PAGE + "_custom_yunyintanchuang"
    //文档页客户端弹框点击
    const val FILE_CUSTOM_DIALOG_CLICK = FILE_PAGE + "_click_yunyintanchuang"
    //文档页客户端弹框取消
    const val FILE_CUSTOM_DIALOG_CANCLE_CLICK = FILE_PAGE + "_click_yunyintanchuangguanbi"
//悬浮运营位
//悬浮运营位曝光
const val FILE_CUSTOM_BOTTOM_DIALOG_SHOW = FILE_PAGE + "_view_page_xuanfuyunyingwei"
    //悬浮运营位点击
    const val FILE_CUSTOM_BOTTOM_DIALOG_CLICK = FILE_PAGE + "_click_xuanfuyunyingwei"
    //搜索框会员按钮点击
    const val FILE_SEARCH_VIP_CLICK = FILE_PAGE + "_click_sousuoyunyingwei"

    //VIP page
    const val VIP_PAGE = "huiyuan_page"

    //VIP page 点击goto代码兑换按钮
    const val VIP_PAGE_CODE_CLICK = VIP_PAGE + "_click_fuliduihuan"

    //VIP page 点击开始效年费按钮
    const val VIP_PAGE_OPEN_YEAR_CLICK = VIP_PAGE + "_click_kaiqinianduhuiyuan"

    //VIP page 点击购买会员按钮
    const val VIP_PAGE_PAY_CLICK = VIP_PAGE + "_click_goumaihuiyuan_"

    //VIP page 点击开通VIP
    const val VIP_PAGE_OPEN_VIP_NOW_CLICK = VIP_PAGE + "_click_kaitongVIP"

    //VIP page 点击续费年度
    const val VIP_PAGE_OPEN_VIP_RENEW_CLICK = VIP_PAGE + "_click_xufieniandu"

    //VIP page 代码兑换弹框出现
    const val VIP_PAGE_CODE_DIALOG_SHOW = VIP_PAGE + "_click_duihuantanchuang"

    //VIP page 点击对换弹框中的关闭按钮
    const val VIP_PAGE_CODE_DIALOG_CLOSE_CLICK = VIP_PAGE + "_click_duihuantanchuang_guanbi"

    //VIP page 点击对换弹框中的输入框
    const val VIP_PAGE_CODE_DIALOG_INPUT_CLICK = VIP_PAGE + "_click_duihuantanchuang_shuru"

    //VIP page 点击对换弹框中的立即对换
    const val VIP_PAGE_CODE_DIALOG_OK_CLICK = VIP_PAGE + "_click_duihuantanchuang_lijiduihuan"

    //VIP page 兰截弹框显示
    const val VIP_PAGE_CUSTOM_DIALOG_SHOW = VIP_PAGE + "_custom_lanjietanchuang"

    //VIP page 兰截弹框取消
    const val VIP_PAGE_CUSTOM_DIALOG_CANCLE_CLICK = VIP_PAGE + "_click_lanjietanchuang_guanbi"

    //VIP page 兰截弹框点击
    const val VIP_PAGE_CUSTOM_DIALOG_CLICK = VIP_PAGE + "_click_lanjietanchuang_dianji"


    //VIP page 兰截再次弹框显示
    const val VIP_PAGE_CUSTOM_BACK_DIALOG_SHOW = VIP_PAGE + "_custom_lanjietanchuang2"

    //VIP page 兰截再次弹框取消
    const val VIP_PAGE_CUSTOM_BACK_DIALOG_CLOSE_CLICK = VIP_PAGE + "_click_lanjietanchuang2_guanbi"

    //VIP page 兰截弹框点击
    const val VIP_PAGE_CUSTOM_BACK_DIALOG_CLICK = VIP_PAGE + "_click_lanjietanchuang2_dianji"


    /**
     * No other id in this object is built from VIP_PAGE2. The three pay ids below spell out their
     * prefixes as literals. PAY_PAGE_PAY_CANCLE_CLICK becomes huiyuan_page_click_fanhui, which
     * uses the same text as VIP_PAGE. The other two start with huiyuan_dingdanzhifu_page_, which
     * is the text of PAY_PAGE plus an underscore. Editing VIP_PAGE or PAY_PAGE therefore does not
     * change these three ids.
     */
    const val VIP_PAGE2 = "huiyuan2_page"
    //VIP page 单位付款
    const val PAY_PAGE_TYPE_CLICK = "huiyuan_dingdanzhifu_page_" + "click_"

    //VIP page 确认付款
    const val PAY_PAGE_PAY_CLICK = "huiyuan_dingdanzhifu_page_" + "click_querenzhifu"

    //VIP page 返回
    const val PAY_PAGE_PAY_CANCLE_CLICK = "huiyuan_page" + "_click_fanhui"

    /**
     * Holds the same text the two pay click ids above repeat, but those ids do not read it.
     * PAY_PAGE_TYPE_CLICK is huiyuan_dingdanzhifu_page_click_, so a value appended to it becomes
     * the last segment of the id.
     */
    const val PAY_PAGE = "huiyuan_dingdanzhifu_page"

    //应用 Application

    const val APP_PAGE = "yingyong_page"

    //应用运营位曝光
    const val APP_DIALOG_SHOW = APP_PAGE + "_custom_yunyintanchuang"

    //应用运营位点击
    const val APP_DIALOG_CLICK = APP_PAGE + "_click_yunyintanchuang"

    //应用运营位关闭点击
    const val APP_DIALOG_CLOSE_CLICK = APP_PAGE + "_click_yunyintanchuangguanbi"

    //弹框上的icon
    const val APP_ICON_CLICK = APP_PAGE + "_click_"

    //弹框上的banner
    const val APP_BANNER_SELECTED = APP_PAGE + "_view_page_banner_"
    /**
     * APP_ICON_CLICK is yingyong_page_click_, which is a prefix of this id and of the other
     * APP_PAGE click ids. A suffix appended to it can therefore produce the same string as one of
     * them; for example, APP_ICON_CLICK + "banner_1" equals APP_BANNER_CLICK + "1".
     */
    const val APP_BANNER_CLICK = APP_PAGE + "_click_banner_"

    //悬浮运营位
//悬浮运营位曝光
    const val APP_DIALOG_BOTTOM_SHOW = APP_PAGE + "_view_page_xuanfuyunyingwei"
    //悬浮运营位点击
    const val APP_DIALOG_BOTTOM_CLICK = APP_PAGE + "_click_xuanfuyunyingwei"


    //拾字 Literacy
    const val LITERACY_PAGE = "shizi_page"

    //我的 My
//我的曝光
    const val MY_PAGE = "wode_page"
    //我的登录点击
    const val MY_PAGE_LOGIN_CLICK = MY_PAGE + "_click_lijidenglu"
    //云同步点击
    const val MY_PAGE_CLOUD_MANAGER_CLICK = MY_PAGE + "_click_yuntongbu"
    //意见反馈点击
    const val MY_PAGE_FEED_BACK_CLICK = MY_PAGE + "_click_yijianfankui"
    //问题反馈点击
    const val MY_PAGE_PROBLEM_CLICK = MY_PAGE + "_click_changjianwenti"
    //设置点击
    const val MY_PAGE_SETTING_CLICK = MY_PAGE + "_click_shezhi"
    //关于我们点击
    const val MY_PAGE_ABOUT_US_CLICK = MY_PAGE + "_click_guanyuwomen"
    //客户端弹框曝光
    const val MY_PAGE_DIALOG_SHOW = MY_PAGE + "_custom_yunyintanchuang"
    //我的弹框点击
    const val MY_PAGE_DIALOG_CLICK = MY_PAGE + "_click_yunyintanchuang"
    //我的弹框关闭点击
    const val MY_PAGE_DIALOG_CLOSE_CLICK = MY_PAGE + "_click_yunyintanchuangguanbi"

    //云同步页
    const val CLOUD_MANAGER_PAGE_ID = "yuntongbu_page"

    //云同步开始上传
    const val CLOUD_MANAGER_PAGE_UPLOAD_NOW_CLICK = CLOUD_MANAGER_PAGE_ID + "_click_ljscyd"
//稍后请注意流量
    const val CLOUD_MANAGER_PAGE_UPLOAD_ANY_CHECK_CLICK = CLOUD_MANAGER_PAGE_ID + "_click_syllsc_"

    //文件自动上传
    const val CLOUD_MANAGER_PAGE_UPLOAD_CHECK_CLICK = CLOUD_MANAGER_PAGE_ID + "_click_wjzdsc_"
    //弹框出现
    const val CLOUD_MANAGER_PAGE_DIALOG_SHOW = CLOUD_MANAGER_PAGE_ID + "_custom_shangchuanqueren"

    //点击弹框开始上传 、重试
    const val CLOUD_MANAGER_PAGE_DIALOG_CLICK = CLOUD_MANAGER_PAGE_ID + "_click_shangchuanquren_"
}
