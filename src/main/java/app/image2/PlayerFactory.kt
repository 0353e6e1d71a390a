package app.image2

/** Makes the app's video players. Callers pass no options (null). */
open class PlayerFactory {
    fun createPlayer(options: Any?): VideoPlayer = VideoPlayer2()
    fun create(options: Any?) = createPlayer(options)
    fun build(options: Any?) = createPlayer(options)

    class DefaultPlayerFactory : PlayerFactory()
    class Builder : PlayerFactory()
}
