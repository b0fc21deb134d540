package com.talvovan.superocr.mine.entity

import java.io.Serializable

/**
 * Only birthday and powers may be null; serializing this bean also requires StorageBean, GreenBean
 * and Powers to be Serializable.
 */
data class UserBean(
    var userId: String,// 用户ID
    var avatar: String,// 头像
    var name: String, // 名称
    var mobile: String,// 手机号
    var createdAt: String,// 注册时间
    var birthday: String?,// 生日
    var sex: Int,// 性别
    var isVip: Boolean,// 是否VIP
    var mobileCompleted: Boolean,
    var vipTypeLabel: String,// VIP类型
    var storage: StorageBean,// 存储空间
    var powers: Powers?,// 权限
    var green: GreenBean,
    var expiredAt: String, // 到期时间
): Serializable
