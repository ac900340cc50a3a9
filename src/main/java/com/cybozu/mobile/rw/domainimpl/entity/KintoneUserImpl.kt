/*
 * Immutable value implementing KintoneUser; the data class's equality, hashCode and copy use all
 * eight constructor properties.
 */
package com.cybozu.mobile.rw.domainimpl.entity

import com.cybozu.mobile.rwdomain.entity.KintoneDirectoryEntityType
import com.cybozu.mobile.rwdomain.entity.KintoneUser

data class KintoneUserImpl(
    override val code: String,
    override val photoUrl: String,
    override val id: String,
    override val name: String,
    override val entityType: KintoneDirectoryEntityType,
    override val locale: String?,
    override val localName: String?,
    override val localNameLocale: String?,
) : KintoneUser
