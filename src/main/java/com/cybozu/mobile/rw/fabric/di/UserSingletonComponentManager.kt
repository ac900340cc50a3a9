/*
 * Keeps UserSingletonComponent instances per session uuid in two maps: a weak map for every
 * component created by new, and a strong map for components that are retained. new registers a
 * component only weakly, and fix promotes it to the strong map with one retain. get checks the
 * strong map, then the weak map, and otherwise builds a component from the uuid alone and retains
 * it. remove releases the strong entry and drops it.
 */
package com.cybozu.mobile.rw.fabric.di

import android.content.pm.PackageManager

import com.cybozu.mobile.slash.android.view.foundation.SamlProperty
import com.cybozu.mobile.slash.domain.entity.ConnectionSetting
import com.cybozu.mobile.slash.domain.entity.ConnectionSettingImpl
import com.cybozu.mobile.slash.domain.model.general.UserSessionModelInputImpl

import java.lang.ref.WeakReference

class UserSingletonComponentManager(private val singleton: SingletonComponent, private val packageManager: PackageManager) {

    /**
     * Entries here are not removed by remove, so a component stays reachable through this map
     * until it is garbage-collected.
     */
    private val weakReferenceDictionary = mutableMapOf<String, WeakReference<UserSingletonComponent>>()
    private val userSingletonDictionary = mutableMapOf<String, UserSingletonComponent>()

    private fun new(connectionSetting: ConnectionSetting, samlProperty: SamlProperty): UserSingletonComponent {
        val userSingleton = UserSingletonComponent(this.singleton, UserSessionModelInputImpl(null, connectionSetting), samlProperty, packageManager)
        this.weakReferenceDictionary[userSingleton.userSessionModel.uuid] = WeakReference(userSingleton)
        return userSingleton
    }

    fun new(url: String, useSaml: Boolean, pfxBase64: String? = null, pfxPassword: String? = null, basicUsername: String? = null, basicPassword: String? = null, samlProperty: SamlProperty): UserSingletonComponent {
        val connectionSetting = ConnectionSettingImpl(url, useSaml, "", "", pfxBase64, pfxPassword, basicUsername, basicPassword, null)
        return new(connectionSetting, samlProperty)
    }

    /**
     * 参照を残し、Singleton のコンポーネントが削除されないようにする
     *
     * @param uuid ユーザーごとを識別するためのUUID
     */
    fun fix(uuid: String) {
        // Does nothing if the uuid is unknown or the component has already been collected.
        this.weakReferenceDictionary[uuid]?.get()?.let {
            it.retain()
            this.userSingletonDictionary[uuid] = it
        }
    }

    fun get(uuid: String, samlProperty: SamlProperty): UserSingletonComponent {
        this.userSingletonDictionary[uuid]?.let {
            return it
        }

        this.weakReferenceDictionary[uuid]?.get()?.let {
            return it
        }

        // Built from the uuid with no connection setting, unlike new, which starts from a
        // connection setting and no uuid.
        val userSingleton = UserSingletonComponent(this.singleton, UserSessionModelInputImpl(uuid, null), samlProperty, this.packageManager)
        userSingleton.retain()
        this.userSingletonDictionary[uuid] = userSingleton
        return userSingleton
    }

    /**
     * [UserSingletonComponent] のキャッシュから指定のインスタンスを削除する
     *
     * @param uuid ユーザーごとを識別するためのUUID
     */
    fun remove(uuid: String) {
        // Release must happen before removal, because afterwards the strong reference is gone.
        // After a single retain, this release drops the count to zero and disposes the models.
        this.userSingletonDictionary[uuid]?.release()
        this.userSingletonDictionary.remove(uuid)
    }
}
