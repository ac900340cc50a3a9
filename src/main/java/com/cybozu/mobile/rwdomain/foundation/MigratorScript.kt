/*
 * One migration step that Migrator runs for its mapped Version.
 */
package com.cybozu.mobile.rwdomain.foundation

interface MigratorScript{

    fun execute()
}
