/*
 * Streams a file request exposes: the file's name, its path and its errors.
 */
package com.cybozu.mobile.rwdomain.entity

import io.reactivex.rxjava3.core.Observable

interface FileRepositoryResponse {
    val fileName: Observable<String>
    val filePath: Observable<String>
    val error: Observable<Throwable>
}
