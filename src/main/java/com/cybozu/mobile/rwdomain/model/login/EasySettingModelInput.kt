/*
 * Supplies the optional easy-setting file location that EasySettingModel loads when it is
 * constructed.
 */
package com.cybozu.mobile.rwdomain.model.login

import com.cybozu.mobile.rwdomain.compatibility.RWURL

interface EasySettingModelInput {
    val filePath: RWURL?
}
