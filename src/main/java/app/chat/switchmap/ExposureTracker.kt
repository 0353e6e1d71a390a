package app.chat.switchmap

interface ExposureTracker {
    enum class ExposureState {
        NON, APPEAR, APPEARTOTAL, DISAPPEAR, DISAPPEARTOTAL
    }

    fun getExposureState(): ExposureState

    fun setState(state: ExposureState) = ExposureDispatcher.dispatch(this, state)

    fun updateState(state: ExposureState)

    fun pause()

    fun resume()

    fun onAppear()

    fun onAppearTotal()

    fun onDisappear()

    fun onDisappearTotal()

    object ExposureDispatcher {
        // A repeated action is ignored, so each callback fires once per transition. NON is
        // recorded without a callback. The state is updated after the callback, so getExposureState inside
        // it still returns the previous state.
        fun dispatch(tracker: ExposureTracker, action: ExposureState) {
            if (tracker.getExposureState() == action) {
                return
            }
            when (action) {
                ExposureState.APPEAR -> tracker.onAppear()
                ExposureState.APPEARTOTAL -> tracker.onAppearTotal()
                ExposureState.DISAPPEAR -> tracker.onDisappear()
                ExposureState.DISAPPEARTOTAL -> tracker.onDisappearTotal()
                else -> {}
            }
            tracker.updateState(action)
        }
    }

}
