/*
 * Groups the constant string keys for the agreement version, agreement consent and new-file
 * entries.
 */
package com.talvovan.ocr.utils.sp

object SPKey {
    const val SP_KEY_AGREEMENT_VERSION = "sp_key_agreement_version"
    const val SP_KEY_AGREEMENT_AGREE = "sp_key_agreement_agree"
    const val SP_KEY_NEW_FILE = "sp_key_new_file"
}
