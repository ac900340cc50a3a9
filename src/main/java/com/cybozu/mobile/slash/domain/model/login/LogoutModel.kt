/*
 * Contract for ending a session, exposed as a disposable Observable.
 */
package com.cybozu.mobile.slash.domain.model.login

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable

public interface LogoutModel : Disposable {
  public fun logout(): Observable<Unit>
}
