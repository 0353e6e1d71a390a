/*
 * Lets an item react to visibility changes: dispatchState calls the hook that matches a new state
 * and then records it. Only changes are dispatched, as long as an implementer overrides both
 * curState and setCurState. With the defaults, every non-NON dispatch calls its hook again. resume
 * and pause are never called from here.
 */
package com.zenmerex.router

interface IItemController {
    enum class State{
           NON,
           APPEAR,
           APPEARTOTAL,
           DISAPPEAR,
           DISAPPEARTOTAL
    }

    fun curState() = State.NON
    fun setCurState(state: State){}

    fun dispatchState(s: State){
        when {
            // A repeated state does nothing. Dispatching NON calls no hook but is still recorded.
            curState() === s -> {}
            else -> {
                when (s) {
                    State.APPEAR ->{
                         appear()
                    }
                    State.APPEARTOTAL -> {
                        appearTotal()
                    }
                    State.DISAPPEAR -> {
                        disAppear()
                    }
                    State.DISAPPEARTOTAL -> {
                         disAppearTotal()
                    }
                    else -> {}
                }
                setCurState(s)
              }
        }
    }

    fun appear(){}

    fun appearTotal(){}

    fun disAppear(){}

    fun disAppearTotal(){}

    fun resume(){}

    fun pause(){}

    }
