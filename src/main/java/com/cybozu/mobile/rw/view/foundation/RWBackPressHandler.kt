/*
 * Lets a view report whether it consumed a back press.
 */
package com.cybozu.mobile.rw.view.foundation

interface RWBackPressHandler {
    /** trueなら処理済、falseなら未処理。上位の責務で処理して */
    fun onBackPressed(): Boolean
}
