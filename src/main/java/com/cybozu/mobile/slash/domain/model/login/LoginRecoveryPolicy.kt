/*
 * A closed set of outcomes that LoginRecoveryModel branches on; the two flags decide whether
 * recover fires an error alongside the flow.
 */
package com.cybozu.mobile.slash.domain.model.login

internal sealed class LoginRecoveryPolicy {
  // 問題が起きていたら問題の引像メッセージなど付き値の変更
  object ModifyUsernamePassword : LoginRecoveryPolicy()
  // パスワードのリセットと変更
  data class ResetPassword(val shouldShowError: Boolean) : LoginRecoveryPolicy()
  // 二段階認証
  data class TwoFactorAuth(val shouldShowError: Boolean) : LoginRecoveryPolicy()
  // 修正できない問題が発生しているため、何もできない
  object Unrecoverable : LoginRecoveryPolicy()
}
