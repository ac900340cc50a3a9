/*
 * Describes a directory entry with required id, name and entityType and optional locale fields.
 */
package com.cybozu.mobile.rwdomain.entity

interface KintoneDirectoryItem {
    val locale:String?
    val id:String
    val name: String
    val entityType: KintoneDirectoryEntityType
    val localName:String?
    val localNameLocale:String?
}
