/*
 * Names two preview interaction kinds: a gesture and a double tap.
 */
package com.cybozu.mobile.rw.view.filepreview

enum class ActionType {
    GESTURE,
    DOUBLE_TAP
}
