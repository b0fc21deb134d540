/*
 * Share callback that only closes the loading dialog once sharing reports back.
 */
package com.talvovan.superocr.file

import com.talvovan.base.utils.ShareFileUtils
import com.talvovan.network.core.LoadingDialog

object ShareCertificateCallback: ShareFileUtils.ShareCallback {

    override fun callback() {
        LoadingDialog.cancelDialogForLoading()
    }
}
