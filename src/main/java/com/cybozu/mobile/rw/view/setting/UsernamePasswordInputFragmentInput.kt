/*
 * Extends UsernamePasswordInputInput with four nullable strings for basic auth and PFX data.
 */
package com.cybozu.mobile.rw.view.setting

import com.cybozu.mobile.slash.domain.model.login.UsernamePasswordInputInput

interface UsernamePasswordInputFragmentInput : UsernamePasswordInputInput {
  val basicPassword: String?
  val basicUsername: String?
  val pfxBase64: String?
  val pfxPassword: String?
}
