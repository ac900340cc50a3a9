/*
 * Empty final class with no fields, constructors or methods of its own.
 */
package com.cybozu.mobile.rw.fabric;

public final class RWApplication_ComponentTreeDeps {
}
