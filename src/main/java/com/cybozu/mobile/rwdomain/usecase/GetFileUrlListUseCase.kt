/*
 * Returns the download URLs of a record's attached files, passing the app and record ids straight
 * to the repository.
 */
package com.cybozu.mobile.rwdomain.usecase

import com.cybozu.mobile.rwdomain.repository.FileUrlListRepository
import javax.inject.Inject

class GetFileUrlListUseCase @Inject constructor(private val fileUrlListRepository: FileUrlListRepository) {
    suspend operator fun invoke(appId: String, recordId: String): List<String> =
        fileUrlListRepository.getFileUrlList(appId, recordId)
}
