package com.zenmerex.handsome

import android.app.Application

/** The Application of every test (robolectric.properties): points the app at the backend stand-in. */
class TestApplication : Application() {
    override fun onCreate() {
        TestBackend.pointAppAt(this)
        super.onCreate()
    }
}
