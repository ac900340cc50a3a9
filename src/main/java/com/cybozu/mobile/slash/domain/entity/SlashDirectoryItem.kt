/*
 * Read-only fields that describe one directory entry and its entity kind.
 */
package com.cybozu.mobile.slash.domain.entity

interface SlashDirectoryItem
{
    val id: String
    val name: String
    val localName: String
    val localNameLocale: String
    val locale: String
    val entityType: SlashDirectoryEntityType
}
