package com.zenmerex.router.im

import androidx.annotation.Keep

/**
 * The answer of the news counter; callers read only its ec.
 */
@Keep
class NewsCountInfo
