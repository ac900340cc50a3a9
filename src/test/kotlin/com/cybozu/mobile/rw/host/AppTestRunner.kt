package com.cybozu.mobile.rw.host

import com.cybozu.mobile.stubs.keystore.AndroidKeyStoreStandIn
import com.cybozu.mobile.stubs.server.ServiceServer
import java.io.File
import java.lang.reflect.Method
import java.security.Security
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox

/**
 * Robolectric as the app's host: like the platform, it installs the manifest's content providers
 * (FirebaseInitProvider, androidx.startup, FileProvider) before RWApplication.onCreate, and it
 * offers the device's key store (the stand-in in stubs/). The JVM trusts the server stand-in's
 * certificate, kept in target/stand-in, through javax.net.ssl.trustStore.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(AndroidKeyStoreStandIn())
        if (System.getProperty("javax.net.ssl.trustStore") == null) {
            val trustStore = ServiceServer.writeTrustStore(ServiceServer.certificateIn(STAND_IN_DIR), File(STAND_IN_DIR, "truststore.p12"))
            System.setProperty("javax.net.ssl.trustStore", trustStore.absolutePath)
            // JSSE reads these when the default SSL context is first built, so they must be set
            // before any connection.
            System.setProperty("javax.net.ssl.trustStorePassword", ServiceServer.TRUST_STORE_PASSWORD)
        }
        val environment = (sandbox as AndroidSandbox).testEnvironment
        // Found by name through reflection. Without that method this throws and no test can start.
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType)
            .invoke(environment, true)
        // Called last, so the providers and properties are in place before the application starts.
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }

    companion object {
        /** Where the server stand-in's certificate and the trust store are kept. */
        val STAND_IN_DIR = File("target/stand-in")
    }
}
