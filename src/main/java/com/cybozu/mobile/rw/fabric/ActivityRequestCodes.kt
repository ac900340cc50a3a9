/*
 * Holds fixed activity request codes so results from the file upload and SAML authentication
 * screens can be told apart.
 */
package com.cybozu.mobile.rw.fabric

class ActivityRequestCodes {
    companion object {
        // WebChromeClientでファイルをアップロードする画面を起動したときのリクエストコード
        // リクエストコードはユニークに保てれば何でも良い
        const val RW_WEB_CHROME_CLIENT = 0x1001

        // SAML認証で他アプリ遷移したときのリクエストコード
        const val SAML_AUTHENTICATION = 0x1002
    }
}
