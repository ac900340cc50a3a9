/*
 * Supplies FileUrlListRepository through constructor injection; getFileUrlList ignores both ids
 * and returns a fixed list.
 */
package com.cybozu.mobile.rw.repository

import com.cybozu.mobile.rwdomain.repository.FileUrlListRepository

import javax.inject.Inject

class FileUrlListRepositoryImpl @Inject constructor() : FileUrlListRepository {

    // FIXME:
    //  DUMMY IMPLEMENTATION
    override suspend fun getFileUrlList(appId: String, recordId: String): List<String> {
        // Maps 1..3 to the same string, giving three identical entries.
        return (1..3).map {
            "https://files.example/k/api/record/download.do/-/9274D45B-5511-40D6-BBA8-B6AA0E62B003.jpeg?app=23&field=5519934&detectType=true&record=1&row=379&id=468&hash=3a6091132139455763136f024b9e781182042693&revision=3&.jpeg"
        }
    }
}
