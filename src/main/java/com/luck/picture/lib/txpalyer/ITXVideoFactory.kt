/*
 * Factory whose create ignores its argument and returns a fresh ITXVideoImp.
 */
package com.luck.picture.lib.txpalyer

abstract class ITXVideoFactory<T> : ITXVideo.Factory<T> {


    class ItemVFactory : ITXVideoFactory<Any>(){
        override fun create(value: Any): ITXVideo {
           return ITXVideoImp()
        }

    }
}
