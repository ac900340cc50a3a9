/*
 * One migration step, which Migrator runs when the stored data version equals the key it is mapped
 * under.
 */
package com.cybozu.mobile.slash.domain.foundation

interface MigratorScript {
    fun execute()
}
