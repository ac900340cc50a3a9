/*
 * Kinds of directory entry, each given its own name as rawValue.
 */
package com.cybozu.mobile.slash.domain.entity

enum class SlashDirectoryEntityType(rawValue: String)
{
    USER("USER"),
    ORGANIZATION("ORGANIZATION"),
    GROUP("GROUP")
}
