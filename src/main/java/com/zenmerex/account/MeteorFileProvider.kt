/*
 * An empty FileProvider subclass that gives the app its own provider class.
 */
package com.zenmerex.account

import androidx.core.content.FileProvider

class MeteorFileProvider : FileProvider()
