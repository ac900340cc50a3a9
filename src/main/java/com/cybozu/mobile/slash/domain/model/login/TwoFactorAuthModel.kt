/*
 * Runs a two-factor prompt. requestTwoFactorAuth clears the token, signals twoFactorAuthRequested,
 * and returns a stream that emits on each tryAuth and fails on cancelAuth. A subscription made in
 * init and held in disposeBag writes every token value to loginParameterStoreModel, including the
 * resets to "".
 */
package com.cybozu.mobile.slash.domain.model.login

import com.cybozu.mobile.slash.domain.compatibility.DisposableModel
import com.cybozu.mobile.slash.domain.compatibility.disposed
import com.cybozu.mobile.slash.domain.foundation.CBMError
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.PublishSubject

class TwoFactorAuthModel(
    private val loginParameterStoreModel: LoginParameterStoreModel
) : DisposableModel {

    private val twoFactorAuthRequestedSubject: PublishSubject<Unit> = PublishSubject.create()
    private val tryAuthSubject: PublishSubject<Unit> = PublishSubject.create()
    private val cancelAuthSubject: PublishSubject<Unit> = PublishSubject.create()

    // Model に値を保持する BehaviorSubject
    val twoFactorToken: BehaviorSubject<String> = BehaviorSubject.createDefault("")

    override val disposeBag = CompositeDisposable()

    // View の流れ
    val twoFactorAuthRequested: Observable<Unit> = twoFactorAuthRequestedSubject

    // Inputs
    val tryAuth: Observer<Unit> = tryAuthSubject
    val cancelAuth: Observer<Unit> = cancelAuthSubject

    init {
        // Model に値を保持する場合
        setupBindingForLoginParameter()
    }

    private fun setupBindingForLoginParameter() {
        twoFactorToken.subscribeBy(
            onNext = { token ->
                loginParameterStoreModel.store(twoFactorToken = token)
            }
        ).disposed(disposeBag)
    }

    /**
     * Returns null when nothing subscribes to twoFactorAuthRequested. The returned stream does not
     * complete on a tryAuth.
     */
    fun requestTwoFactorAuth(): Observable<Unit>? {
        // @NG: 登録されているか
        if (!twoFactorAuthRequestedSubject.hasObservers()) {
            return null
        }
        // @LN: 認証依頼
        twoFactorToken.onNext("")
        twoFactorAuthRequestedSubject.onNext(Unit)
        // @N: 認証完了
        val resultSuccess = tryAuthSubject
        // @NG: キャンセル
        val resultFailure = cancelAuthSubject.map {
            // Throwing inside map turns a cancel into onError on the merged stream, which ends it
            // for that subscriber.
            throw CBMError.failure("TwoFactorAuthModel two factor auth is canceled.")
        }
        return Observable.merge(resultSuccess, resultFailure)
    }
}
