/*
 * Wraps the system create-document picker as an activity result contract. The RWFile's MIME type
 * and file name seed the picker, and the Uri of the chosen destination is returned.
 */
package com.cybozu.mobile.rw.view.filepreview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.activity.result.contract.ActivityResultContract

import com.cybozu.mobile.rwdomain.platform.RWFile

class CreateDocumentContract : ActivityResultContract<RWFile, Uri?>() {
    override fun createIntent(context: Context, input: RWFile): Intent {
        return Intent(Intent.ACTION_CREATE_DOCUMENT)
            .setType(input.mimeType)
            .putExtra(Intent.EXTRA_TITLE, input.fileName)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
        // Gives null when the picker is cancelled, the result code is not RESULT_OK, or no intent
        // comes back.
        return intent?.takeIf { resultCode == Activity.RESULT_OK }?.data
    }
}
