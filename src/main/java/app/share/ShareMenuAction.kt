package app.share

/**
 * The option picked in the share sheet, as its callbacks report it.
 */
enum class ShareMenuAction(val code: Int) {
    UNKNOWN(1000),
    DOWNLOAD(1001),
    DELETE(1002),
    REPORT(1003),
    LOSE_INTEREST(1004),
    INSPECT(1005),
    COPY_LINK(1006),
    BLOCK(1007),
    CANCEL_BLOCK(1008),
    EDIT(1009),
    PROTECT_RIGHTS(1010),
    FAVORITE_EDIT(1011)
}
