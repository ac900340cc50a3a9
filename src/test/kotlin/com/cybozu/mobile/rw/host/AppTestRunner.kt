package com.cybozu.mobile.rw.host

import com.cybozu.mobile.stubs.keystore.AndroidKeyStoreStandIn
import java.lang.reflect.Method
import java.security.Security
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox

/**
 * Robolectric as the app's host: like the platform, it installs the manifest's content providers
 * (FirebaseInitProvider, androidx.startup, FileProvider) before RWApplication.onCreate, and it
 * offers the device's key store (the stand-in in stubs/).
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(AndroidKeyStoreStandIn())
        val environment = (sandbox as AndroidSandbox).testEnvironment
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType)
            .invoke(environment, true)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}
