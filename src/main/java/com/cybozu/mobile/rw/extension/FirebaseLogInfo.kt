package com.cybozu.mobile.rw.extension

//Firebase向けのログ情報のデータクラスです
data class FirebaseLogInfo (
    val tag: String,
    val message: String
)
