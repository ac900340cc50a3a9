/*
 * Decides whether an incoming Intent carries a kintone or Cybozu Office connection setting. Each
 * property tries three checks and stops at the first match: exact MIME type, a file or content
 * path ending in the extension, or a Gmail attachment.
 */
package com.cybozu.mobile.slash.android.util.extension

import android.content.Intent

/**
 * Pairs each setting kind with the MIME type and extension that the checks compare against.
 */
private enum class CybozuCertificate(val mimeType: String, val extension: String) {
    KINTONE("application/cybozu-setting", "cybozusetting"),
    OFFICE("application/cybozuoffice-setting", "cybozuofficesetting"),
}

/**
 * kintone の証明書による接続設定が Cybozu Mobile 側に渡ってきたかどうかを判定します。
 */
val Intent.isCybozuSetting: Boolean get() = verifyIntentFilter(this, CybozuCertificate.KINTONE)

/**
 * Cybozu Office の証明書による接続設定が Cybozu Mobile 側に渡ってきたかどうかを判定します。
 */
val Intent.isCybozuOfficeSetting: Boolean
    get() = verifyIntentFilter(
        this,
        CybozuCertificate.OFFICE
    )

private fun verifyIntentFilter(intent: Intent, cert: CybozuCertificate): Boolean {
    return verifyIntentFilterMimeType(
        intent,
        cert
    ) || verifyIntentFilterFilePath(intent, cert) || verifyIntentFilterGmail(intent)
}

/** 証明書の MIME タイプによる判定 */
private fun verifyIntentFilterMimeType(intent: Intent, cert: CybozuCertificate) =
    intent.type == cert.mimeType

/** 証明書のファイルパス(= .cybozusetting or .cybozuofficesetting)による判定 */
private fun verifyIntentFilterFilePath(intent: Intent, cert: CybozuCertificate): Boolean {
    val isFileOrContent = intent.scheme == "file" || intent.scheme == "content"
    // Matches only at the end of the path, so "/a/b.cybozusetting" passes but
    // "/a.cybozusetting.txt" does not; a missing URI or path counts as false.
    val hasCertificateExtension =
        intent.data?.path?.contains(("." + cert.extension + "$").toRegex()) ?: false
    return isFileOrContent && hasCertificateExtension
}

/**
 * Ignores the setting kind, so it answers the same for both properties.
 */
private fun verifyIntentFilterGmail(intent: Intent): Boolean {
    val isGmail = intent.data?.host == "com.google.android.gm.sapi"
    val typeOctet = intent.type == "application/octet-stream"
    val isContent = intent.scheme == "content"
    return isGmail && typeOctet && isContent
}
