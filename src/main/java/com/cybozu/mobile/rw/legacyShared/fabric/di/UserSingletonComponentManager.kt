/*
 * Keeps UserSingletonComponent instances keyed by session uuid. Components built from a connection
 * setting are held only weakly until fix pins them. get returns a pinned component first, then a
 * weakly held one that is still alive, and otherwise builds one from the uuid alone and pins it.
 * Pinning calls retain and remove calls release, so a component's models are disposed once its
 * count falls back to zero.
 */
package com.cybozu.mobile.rw.legacyShared.fabric.di

import android.content.pm.PackageManager

import androidx.annotation.UiThread

import com.cybozu.mobile.slash.domain.entity.ConnectionSetting
import com.cybozu.mobile.slash.domain.entity.ConnectionSettingImpl
import com.cybozu.mobile.slash.domain.entity.NetworkCredential
import com.cybozu.mobile.slash.domain.model.general.UserSessionModelInputImpl

import java.lang.ref.WeakReference

class UserSingletonComponentManager(
    private val singleton: SingletonComponent,
    private val packageManager: PackageManager
) {
    /**
     * Entries are not retained and live only while something else holds the component; remove
     * leaves them in place.
     */
    private val weakReferenceDictionary =
        mutableMapOf<String, WeakReference<UserSingletonComponent>>()
    /**
     * Pinned components, each retained once when it is added.
     */
    private val userSingletonDictionary = mutableMapOf<String, UserSingletonComponent>()

    @UiThread
    private fun new(connectionSetting: ConnectionSetting): UserSingletonComponent {
        // The cast throws ClassCastException unless the setting also implements NetworkCredential.
        val input = UserSessionModelInputImpl(
            uuid = null,
            networkCredential = connectionSetting as NetworkCredential
        )
        val component = UserSingletonComponent(
            singletonComponent = singleton,
            input = input,
            packageManager = packageManager,
        )

        // Keyed by the uuid the session model supplies, since the input passes none.
        weakReferenceDictionary[component.userSessionModel.uuid] = WeakReference(component)
        return component
    }

    @UiThread
    fun new(
        url: String,
        useSaml: Boolean,
        pfxBase64: String? = null,
        pfxPassword: String? = null,
        basicUsername: String? = null,
        basicPassword: String? = null,
    ): UserSingletonComponent {
        // Wraps the arguments in a connection setting, with empty strings for two fields and null
        // for the last.
        return this.new(
            ConnectionSettingImpl(
                url,
                useSaml,
                "",
                "",
                pfxBase64,
                pfxPassword,
                basicUsername,
                basicPassword,
                null
            )
        )
    }

    @UiThread
    fun fix(uuid: String) {
        // Does nothing if the component was never created or has already been collected; each
        // successful call retains once more.
        weakReferenceDictionary[uuid]?.get()?.let {
            it.retain()
            userSingletonDictionary[uuid] = it
        }
    }

    @UiThread
    operator fun get(uuid: String): UserSingletonComponent {
        userSingletonDictionary[uuid]?.let {
            return it
        }
        weakReferenceDictionary[uuid]?.get()?.let {
            return it
        }
        // No live component: restore one from the uuid alone, with no network credential in the
        // input.
        val input = UserSessionModelInputImpl(uuid = uuid, networkCredential = null)
        val component = UserSingletonComponent(
            singletonComponent = singleton,
            input = input,
            packageManager = packageManager,
        )

        component.retain()
        userSingletonDictionary[uuid] = component
        return component
    }

    @UiThread
    fun remove(uuid: String) {
        // Releasing may dispose the component's models if no other retain is outstanding.
        userSingletonDictionary[uuid]?.release()
        userSingletonDictionary.remove(uuid)
    }
}
