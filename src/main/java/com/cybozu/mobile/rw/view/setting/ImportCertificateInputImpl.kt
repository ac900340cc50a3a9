/*
 * Turns a file path string into the URL that easy setting reads.
 */
package com.cybozu.mobile.rw.view.setting

import com.cybozu.mobile.rw.domainimpl.compatibility.RWURLImpl
import com.cybozu.mobile.rwdomain.compatibility.RWURL
import com.cybozu.mobile.rwdomain.model.login.EasySettingModelInput

class ImportCertificateInputImpl : EasySettingModelInput {

    var easySettingFilePathString: String = ""

    /**
     * Recomputed from the current string on every read; the result is nullable.
     */
    override val filePath: RWURL?
        get() = RWURLImpl.create(easySettingFilePathString)
}
