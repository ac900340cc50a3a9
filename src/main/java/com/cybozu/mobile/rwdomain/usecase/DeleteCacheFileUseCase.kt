/*
 * Deletes expired cache files by delegating directly to the given FileRepository.
 */
package com.cybozu.mobile.rwdomain.usecase

import com.cybozu.mobile.rwdomain.repository.FileRepository

class DeleteCacheFileUseCase(private val fileRepository: FileRepository) {
    suspend operator fun invoke() = fileRepository.deleteCacheFiles()
}
