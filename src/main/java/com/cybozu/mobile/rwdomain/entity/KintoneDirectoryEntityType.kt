/*
 * Lists the three kinds of directory entity: user, organization and group.
 */
package com.cybozu.mobile.rwdomain.entity

enum class KintoneDirectoryEntityType(rawValue: String) {
    USER("USER"),
    ORGANIZATION("ORGANIZATION"),
    GROUP("GROUP")
}
