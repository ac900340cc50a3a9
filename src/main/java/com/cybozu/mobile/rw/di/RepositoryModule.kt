/*
 * Tells Dagger which implementation to supply for each domain repository interface, so classes
 * that need one depend only on the interface.
 */
package com.cybozu.mobile.rw.di

import com.cybozu.mobile.rw.repository.FileUrlListRepositoryImpl
import com.cybozu.mobile.rw.repository.LogEventRepositoryImpl
import com.cybozu.mobile.rwdomain.repository.FileUrlListRepository
import com.cybozu.mobile.rwdomain.repository.LogEventRepository

import dagger.Binds
import dagger.Module

import javax.inject.Singleton

@Module
abstract class RepositoryModule {

    @Singleton
    @Binds
    abstract fun bindLogEventRepository(logEventRepositoryImpl: LogEventRepositoryImpl): LogEventRepository

    @Singleton
    @Binds
    abstract fun bindFileUrlListRepository(
        fileUrlListRepositoryImpl: FileUrlListRepositoryImpl
    ): FileUrlListRepository
}
