/*
 * Path constants. SELF_PATH reads App.get().filesDir on each access, so it needs App.onCreate to
 * have run first.
 */
package com.jalnoren.app

/**
 * 常量
 */
object C {
    object Path {
        /** 应用自己的存储目录 */
        val SELF_PATH: String
            get() = App.get().filesDir.path
    }
}
