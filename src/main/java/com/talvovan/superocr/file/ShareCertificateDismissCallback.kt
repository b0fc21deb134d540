/*
 * A stateless share callback that closes the loading dialog when sharing reports back.
 */
package com.talvovan.superocr.file

import com.talvovan.base.utils.ShareFileUtils
import com.talvovan.network.core.LoadingDialog

private object ShareCertificateDismissCallback : ShareFileUtils.ShareCallback {
    override fun callback() {
        LoadingDialog.cancelDialogForLoading()
    }
}
