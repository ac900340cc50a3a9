/*
 * Turns the callback-based Activity Result permission request into a suspending call. The
 * constructor registers a RequestMultiplePermissions launcher under a fixed key. Its callback
 * reduces the per-permission results to one Boolean and sends it through a channel. request()
 * launches the dialog and then waits on that channel.
 */
package com.cybozu.mobile.rw.domainimpl.platform

import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.cybozu.mobile.rwdomain.platform.PermissionRequester
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class PermissionRequesterImpl(
    registry: ActivityResultRegistry,
    owner: LifecycleOwner
) : PermissionRequester {

    /**
     * A default Channel has no buffer, so the callback's send waits until a request() call
     * receives the value.
     */
    private val requestPermissionChannel = Channel<Boolean>()

    private val requestPermissionsLauncher =
        registry.register(
            "requestMultiplePermissionsLauncher",
            owner,
            ActivityResultContracts.RequestMultiplePermissions()
        ) { grantedArray: Map<String, Boolean> ->
            owner.lifecycleScope.launch {
                // all on an empty map returns true, so a result with no entries counts as granted.
                requestPermissionChannel.send(grantedArray.values.all { it })
            }
        }

    override suspend fun request(permissions: Array<String>): Boolean {
        requestPermissionsLauncher.launch(arrayOf(*permissions))
        return requestPermissionChannel.receive()
    }
}
