/*
 * Checks two properties of the encryption keys: IvGenerator reads the same IV from a stream that
 * returns short reads as from one that returns everything at once, and AESKeyGeneratorBeforeN
 * returns equal keys across instances when its key file cannot be written.
 */
package com.cybozu.mobile.commons.encrypt

import android.content.Context
import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import com.cybozu.mobile.rw.host.AppTestRunner
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FilterInputStream
import java.io.InputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith

/** The keys and IV blocks that SafeSharedPreferences' encryption rests on. */
@RunWith(AppTestRunner::class)
class EncryptionKeyTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun ivBlockIsReadWholeFromAStreamThatGivesItInParts() {
        val encryptor = AESEncryptor(AESKeyGenerator(context).get(), IvGenerator(context))
        // Real ciphertext, so prepareDecode reads the IV block exactly as the encryptor wrote it.
        val encrypted = Base64.decode(encryptor.encryptString("secret"), Base64.DEFAULT)
        fun ivFrom(stream: InputStream) = IvGenerator(context).apply { prepareDecode(stream) }.createInitializationVector()?.iv

        val trickle = object : FilterInputStream(ByteArrayInputStream(encrypted)) {
            // Each read returns at most 100 bytes, so the IV only comes out whole if the reader
            // loops until the block is filled.
            override fun read(b: ByteArray, off: Int, len: Int) = super.read(b, off, minOf(len, 100))
        }
        assertArrayEquals(ivFrom(ByteArrayInputStream(encrypted)), ivFrom(trickle))
    }

    @Test
    fun keyThatCouldNotBeSavedIsNotUsed() {
        // The key file can't be written at first: a folder stands in its place
        File(context.filesDir, "key-file").mkdirs()

        val first = AESKeyGeneratorBeforeN(context, "key-file").get()
        assertNotNull(first)
        // A second generator on the same name must return a key equal to the first.
        assertEquals(first, AESKeyGeneratorBeforeN(context, "key-file").get())
    }
}
