/*
 * Carries the optional easy-setting file path; null means nothing is loaded.
 */
package com.cybozu.mobile.slash.domain.model.login

import com.cybozu.mobile.slash.domain.compatibility.CBMURL

data class EasySettingModelInput(val filePath: CBMURL?)
