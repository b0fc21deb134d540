/*
 * Defines the fixed string keys for agreement consent, the agreed agreement version and the
 * new-file flag, so readers and writers share identical names.
 */
package com.talvovan.superocr.utils.sp

object SPKey {
    /**
     * 启动页是否已经同意过了协议
     */
    const val SP_KEY_AGREEMENT_AGREE = "sp_key_agreement_agree"

    /**
     * 同意过的app协议版本
     */
    const val SP_KEY_AGREEMENT_VERSION = "sp_key_agreement_version"

    /**
     * 是否存在新文件
     */
    const val SP_KEY_NEW_FILE = "sp_key_new_file"

}
