package app.image2

import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UserStoreTest {
    @Before
    fun setUp() {
        MMKV.initialize(RuntimeEnvironment.getApplication())
    }

    /** A user's settings stay with that user: another user, and the shared store, don't see them. */
    @Test
    fun settingsAreKeptPerUser() {
        UserStore.switchUser("42")
        UserStore.currentStore!!.putString("key_style", "small")
        UserStore.switchUser("7")
        assertEquals("none", UserStore.currentStore!!.getString("key_style", "none"))
        assertEquals("none", UserStore.defaultStore.getString("key_style", "none"))
        UserStore.switchUser("42")
        assertEquals("small", UserStore.currentStore!!.getString("key_style", "none"))
    }

    /** No user id means the shared store; clearing the user (logout) leaves no user store at all. */
    @Test
    fun emptyIdUsesSharedStoreAndClearLeavesNone() {
        UserStore.switchUser("")
        assertSame(UserStore.defaultStore, UserStore.currentStore)
        UserStore.clearUser()
        assertNull(UserStore.currentStore)
    }
}
