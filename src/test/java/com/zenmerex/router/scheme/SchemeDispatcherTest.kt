/*
 * Tests that SchemeDispatcher sends each link to the matching service in ServerFinder, using four
 * proxy services that only record the calls they get. Before each test, the registry is swapped
 * for an empty map and the proxies are registered. After each test, they are removed. dispatch()
 * clears the record, dispatches the link and polls until a call shows up or the rounds run out.
 * Each test then compares the recorded calls, with their arguments, to the expected ones.
 */
package com.zenmerex.router.scheme

import android.app.Application
import android.net.Uri
import android.os.Looper
import com.zenmerex.router.IProtocol
import com.zenmerex.router.MoudlePriority
import com.zenmerex.router.ServerFinder
import com.zenmerex.router.collection.IFavoriteInfo
import com.zenmerex.router.content.ITopic
import com.zenmerex.router.h5.IH5Start
import com.zenmerex.router.im.IIm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SchemeDispatcherTest {
    /**
     * The proxies append to this list and dispatch() clears and copies it, so a concurrent list is
     * used.
     */
    private val calls = CopyOnWriteArrayList<String>()

    // Each service records the calls it gets, as "method[arguments]".
    private val services = listOf(IFavoriteInfo::class.java, ITopic::class.java, IH5Start::class.java, IIm::class.java)
        .associateWith { clazz ->
            Proxy.newProxyInstance(clazz.classLoader, arrayOf(clazz)) { proxy, method, args ->
                when (method.name) {
                    "priority" -> MoudlePriority.DEFAULT
                    "equals" -> proxy === args[0]
                    "hashCode" -> System.identityHashCode(proxy)
                    else -> null.also { calls.add(method.name + (args?.toList() ?: emptyList<Any>())) }
                }
            } as IProtocol
        }

    /** Starts from an empty registry, as a new process does (the previous test's Application filled it). */
    @Before
    fun register() {
        // ServerFinder is a Kotlin object, so the object itself is the receiver of set.
        // isAccessible lets the reflective write reach the field even if it isn't public.
        ServerFinder::class.java.getDeclaredField("registry").apply { isAccessible = true }
            .set(ServerFinder, mutableMapOf<Class<*>, MutableList<IProtocol>>())
        // Each proxy is registered under its own interface. A proxy answers priority with
        // MoudlePriority.DEFAULT.
        services.forEach { (clazz, service) -> ServerFinder.registe(clazz, service) }
    }

    /**
     * Removes the same proxy instances, so none stays in the registry after its test.
     */
    @After
    fun unregister() = services.forEach { (clazz, service) -> ServerFinder.remove(clazz, service) }

    /**
     * Gives the calls the link caused. It polls for at most 50 rounds of a 10 ms sleep followed by
     * a main-looper idle, about half a second. Once a call arrives, the remaining rounds do
     * nothing. A link that causes no call returns an empty list only after every round has run.
     */
    private fun dispatch(url: String): List<String> {
        calls.clear()
        SchemeDispatcher.dispatch(url)
        // The host is looked up off the main thread, and the action runs on it.
        repeat(50) {
            if (calls.isEmpty()) {
                Thread.sleep(10)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        // Returns a copy, so the next clear() can't empty a list a test still holds.
        return calls.toList()
    }

    @Test
    fun eachHostReachesItsServiceWithTheLinksParameters() {
        // The query parameter id=7 becomes the only argument of start.
        assertEquals(listOf("start[7]"), dispatch("handsome://board?id=7"))
        assertEquals(listOf("startTopicDetails[3, post, 1]"), dispatch("handsome://topic?id=3&source=post&newest=1"))
        assertEquals(listOf("startImGroupChat[g1]"), dispatch("handsome://chatRoom?groupId=g1"))
        // The formatted invite link gives startH5Info two arguments: "custom", and the base
        // address followed by "/lucky-draw/#/pull-new".
        assertEquals(
            listOf("startH5Info[custom, https://a.example/lucky-draw/#/pull-new]"),
            dispatch(SchemeGoto.INVITE_NEW_USER_BASE + SchemeGoto.INVITE_NEW_USER_URL.format("https://a.example"))
        )
    }

    @Test
    fun aTopicLinkWhoseNewestIsNotANumberStillOpensTheTopic() {
        // With newest=latest the call has two arguments instead of the three seen with newest=1,
        // so the non-numeric value is left out.
        assertEquals(listOf("startTopicDetails[3, post]"), dispatch("handsome://topic?id=3&source=post&newest=latest"))
    }

    @Test
    fun anH5LinkToTheAppsOwnSchemeIsRoutedInside() {
        assertEquals(listOf("start[9]"), dispatch("handsome://h5?url=" + Uri.encode("handsome://board?id=9")))
        assertEquals(
            listOf("startH5Info[https://a.example/p?x=1]"),
            dispatch("handsome://h5?url=" + Uri.encode("https://a.example/p?x=1"))
        )
    }

    @Test
    fun unknownHostsAndOtherSchemesAreDropped() {
        // An unknown host and a non-handsome scheme both end with no recorded call after the full
        // wait.
        assertEquals(emptyList<String>(), dispatch("handsome://nowhere?id=1"))
        assertEquals(emptyList<String>(), dispatch("https://board?id=1"))
    }
}
