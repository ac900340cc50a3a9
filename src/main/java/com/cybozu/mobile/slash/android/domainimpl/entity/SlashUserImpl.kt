/*
 * Defines a user entity that implements SlashUser and picks its photo URL from the nested photo
 * object, based on the 96-size URL's extension.
 */
package com.cybozu.mobile.slash.android.domainimpl.entity

import com.cybozu.mobile.slash.domain.entity.SlashDirectoryEntityType
import com.cybozu.mobile.slash.domain.entity.SlashUser

data class SlashUserImpl(
    override val code: String,
    override val id: String,
    override val name: String,
    override val entityType: SlashDirectoryEntityType,
    val photo: SlashUserImplPhoto,
    override val locale: String?,
    override val localName: String?,
    override val localNameLocale: String?) : SlashUser {
    /**
     * The check is a case-sensitive match on the last three characters. For example,
     * "x/size96.png" returns that 96 URL, while "x/size96.jpg" falls back to photoNormal.
     */
    override val photoUrl: String
        get() = if (photo.photoSize96r.takeLast(3) == "png") photo.photoSize96r else photo.photoNormal
}
