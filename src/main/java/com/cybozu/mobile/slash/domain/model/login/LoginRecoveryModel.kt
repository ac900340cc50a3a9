/*
 * Turns a failed login into the next step: recover maps the thrown error and the kind of request
 * that failed to a LoginRecoveryPolicy, then starts the matching flow on one of the injected
 * models. The error is first narrowed to a LoginAPIError taken from an API network error, and a
 * table for each request type picks the policy. An error that cannot be narrowed ends as
 * Unrecoverable, which re-emits the original error. A recovery model that returns null also ends
 * in an error Observable.
 */
package com.cybozu.mobile.slash.domain.model.login

import com.cybozu.mobile.slash.domain.compatibility.NopDisposableModel
import com.cybozu.mobile.slash.domain.entity.LoginAPIError
import com.cybozu.mobile.slash.domain.entity.LoginRequestType
import com.cybozu.mobile.slash.domain.foundation.CBMError
import com.cybozu.mobile.slash.domain.foundation.CBMNetworkError
import com.cybozu.mobile.slash.domain.foundation.SlashDomainError
import com.cybozu.mobile.slash.domain.model.general.ErrorModel

import io.reactivex.rxjava3.core.Observable

// 認証で失敗した場合にリカバリ可能な場合の対応を決定する
public class LoginRecoveryModel(
  private val modifyUsernamePasswordModel: ModifyUsernamePasswordModel,
  private val resetPasswordModel: ResetPasswordModel,
  private val twoFactorAuthModel: TwoFactorAuthModel,
  private val errorModel: ErrorModel
) : NopDisposableModel {

  // 認証失敗のエラーをリカバリできるかを確認し、可能な場合はリカバリ用の画面を表示する
  fun recover(type: LoginRequestType, error: Throwable): Observable<Unit> {
    // The policy is decided synchronously, so any errorModel.fire below happens when recover is
    // called, before anyone subscribes to the returned Observable.
    return decideRecoveryPolicy(type, error).run {
      // 認証失敗のエラーをリカバリできるかを確認し、可能な場合はリカバリ用の画面を表示する
      when (this) {
        // A null from requestModify passes the original login error downstream unchanged.
        LoginRecoveryPolicy.ModifyUsernamePassword -> {
          // 問題が起きていたら問題の引像メッセージなど付き値の変更
          modifyUsernamePasswordModel.requestModify() ?: Observable.error(error)
        }
        is LoginRecoveryPolicy.ResetPassword -> {
          // The original error is fired only when a non-null reset flow comes back and the policy
          // asks for it; a null yields a generic failure instead of the login error.
          resetPasswordModel.requestPasswordReset()?.also {
            if (shouldShowError) errorModel.fire(error)
          } ?: Observable.error(CBMError.failure("Could not recovery resetResult"))
        }
        is LoginRecoveryPolicy.TwoFactorAuth -> {
          // The error shown here is a fixed invalid-two-factor domain error, not the thrown one.
          twoFactorAuthModel.requestTwoFactorAuth()?.also {
            if (shouldShowError) errorModel.fire(
              CBMError.domain(SlashDomainError.LoginInvalidTwoFactorAuth)
            )
          } ?: Observable.error(CBMError.failure("Could not recovery authResult"))
        }
        LoginRecoveryPolicy.Unrecoverable -> Observable.error(error)
      }
    }
  }

  // API Error からリカバリ処理のポリシーを決定する
  private fun decideRecoveryPolicy(requestType: LoginRequestType, error: Throwable): LoginRecoveryPolicy {
    // Anything that is not a CBMError.Network carrying a CBMNetworkError.API, or whose code yields
    // no LoginAPIError, stops here as Unrecoverable.
    val loginError = convertToLoginAPIError(error) ?: return LoginRecoveryPolicy.Unrecoverable
    // The when is exhaustive over LoginRequestType, so a new request type will not compile until
    // it gets its own table.
    return when (requestType) {
      LoginRequestType.UsernamePassword -> decideRecoveryPolicyForUsernamePasswordRequest(loginError)
      LoginRequestType.ResetPassword -> decideRecoveryPolicyForResetPasswordRequest(loginError)
      LoginRequestType.TwoFactorToken -> decideRecoveryPolicyForTwoFactorTokenRequest(loginError)
    }
  }

  // Network Error を Login API Error に変換する
  private fun convertToLoginAPIError(error: Throwable): LoginAPIError? {
    return (error as? CBMError.Network)?.let { networkError ->
      (networkError.type as? CBMNetworkError.API)?.let { loginApiError ->
        LoginAPIError.from(loginApiError.code)
      }
    }
  }

  // 認証リクエスト用のポリシー
  private fun decideRecoveryPolicyForUsernamePasswordRequest(error: LoginAPIError): LoginRecoveryPolicy {
    // On this request, recoverable outcomes open their flow with shouldShowError false; for
    // example, a code mapped to ExpiredPassword gives ResetPassword(false), so the reset flow
    // opens without firing an error.
    return when (error) {
      LoginAPIError.TwoFactorAuthRequired -> {
        LoginRecoveryPolicy.TwoFactorAuth(false)
      }
      LoginAPIError.InvalidInput -> {
        LoginRecoveryPolicy.ModifyUsernamePassword
      }
      LoginAPIError.ExpiredPassword,
      LoginAPIError.LegacyPassword,
      LoginAPIError.TemporaryPassword -> {
        LoginRecoveryPolicy.ResetPassword(false)
      }
      LoginAPIError.AccountLocked,
      LoginAPIError.IllegalClientCertificate,
      LoginAPIError.TwoFactorAuthFailed,
      LoginAPIError.SamlAuthRequired,
      LoginAPIError.IllegalPasswordCharacter,
      LoginAPIError.PasswordNotChanged,
      LoginAPIError.ViolateAlphaNumPolicy,
      LoginAPIError.ViolateAlphaNumSignPolicy,
      LoginAPIError.ViolateSameUsernameAndPasswordPolicy,
      LoginAPIError.ViolateMinLengthPolicy,
      LoginAPIError.ViolateHistoryPolicy -> {
        LoginRecoveryPolicy.Unrecoverable
      }
    }
  }

  // パスワードリセットリクエスト用のポリシー
  private fun decideRecoveryPolicyForResetPasswordRequest(error: LoginAPIError): LoginRecoveryPolicy {
    // During a reset, input and password-policy rejections reopen the reset flow with
    // shouldShowError true, which makes recover fire the original error alongside it.
    return when (error) {
      LoginAPIError.TwoFactorAuthRequired -> {
        LoginRecoveryPolicy.TwoFactorAuth(false)
      }
      LoginAPIError.InvalidInput,
      LoginAPIError.ExpiredPassword,
      LoginAPIError.LegacyPassword,
      LoginAPIError.TemporaryPassword,
      LoginAPIError.IllegalPasswordCharacter,
      LoginAPIError.PasswordNotChanged,
      LoginAPIError.ViolateAlphaNumPolicy,
      LoginAPIError.ViolateAlphaNumSignPolicy,
      LoginAPIError.ViolateSameUsernameAndPasswordPolicy,
      LoginAPIError.ViolateMinLengthPolicy,
      LoginAPIError.ViolateHistoryPolicy-> {
        LoginRecoveryPolicy.ResetPassword(true)
      }
      LoginAPIError.AccountLocked,
      LoginAPIError.IllegalClientCertificate,
      LoginAPIError.TwoFactorAuthFailed,
      LoginAPIError.SamlAuthRequired -> {
        LoginRecoveryPolicy.Unrecoverable
      }
    }
  }

  // 2段階リクエスト用のポリシー
  private fun decideRecoveryPolicyForTwoFactorTokenRequest(error: LoginAPIError): LoginRecoveryPolicy {
    // A rejected or invalid token reopens two-factor entry with the domain error shown;
    // TwoFactorAuthRequired here is Unrecoverable rather than another prompt.
    return when (error) {
      LoginAPIError.InvalidInput,
      LoginAPIError.TwoFactorAuthFailed -> {
        LoginRecoveryPolicy.TwoFactorAuth(true)
      }
      LoginAPIError.ExpiredPassword,
      LoginAPIError.LegacyPassword,
      LoginAPIError.TemporaryPassword -> {
        LoginRecoveryPolicy.ResetPassword(false)
      }
      LoginAPIError.TwoFactorAuthRequired,
      LoginAPIError.AccountLocked,
      LoginAPIError.IllegalClientCertificate,
      LoginAPIError.SamlAuthRequired,
      LoginAPIError.IllegalPasswordCharacter,
      LoginAPIError.PasswordNotChanged,
      LoginAPIError.ViolateAlphaNumPolicy,
      LoginAPIError.ViolateAlphaNumSignPolicy,
      LoginAPIError.ViolateSameUsernameAndPasswordPolicy,
      LoginAPIError.ViolateMinLengthPolicy,
      LoginAPIError.ViolateHistoryPolicy -> {
        LoginRecoveryPolicy.Unrecoverable
      }
    }
  }
}
