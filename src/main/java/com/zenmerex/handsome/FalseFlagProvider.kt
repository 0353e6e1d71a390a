/*
 * Supplies AppContextHolder with a bind action whose shouldBind answers false.
 */
package com.zenmerex.handsome

import app.util.AppContextHolder

class FalseFlagProvider : AppContextHolder.BindAction {
    override fun shouldBind(): Boolean {
        return false
    }
}
