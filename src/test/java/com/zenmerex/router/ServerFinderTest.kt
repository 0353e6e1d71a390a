/*
 * Checks the router's service registry. Several implementations of one IProtocol interface are
 * called in priority order through a proxy. loadServer copes with none registered.
 * safeRegisteServer keeps a registration only while its coroutine runs. ServerFinder is global, so
 * a test checks for its own registrations rather than counting all of them.
 */
package com.zenmerex.router

import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServerFinderTest {
    interface IGreeter : IProtocol {
        fun greet(calls: MutableList<String>): String
    }

    interface INotifier : IProtocol {
        fun ping(calls: MutableList<String>)
    }

    interface IFlag : IProtocol {
        fun ready(): Boolean
    }

    /**
     * Adds its name to the shared list and returns it, so both call order and returned value can
     * be checked.
     */
    private class Greeter(private val name: String, private val level: MoudlePriority) : IGreeter {
        override fun priority() = level
        override fun greet(calls: MutableList<String>): String = name.also { calls.add(it) }
    }

    @Test
    fun proxyCallsServicesInPriorityOrderAndReturnsTheLastResult() {
        val low = Greeter("low", MoudlePriority.LOW)
        ServerFinder.registe(IGreeter::class.java, low)
        ServerFinder.registe(IGreeter::class.java, Greeter("default", MoudlePriority.DEFAULT))
        ServerFinder.registe(IGreeter::class.java, Greeter("high", MoudlePriority.HEIGHT))
        val calls = mutableListOf<String>()

        // Calls run high, default, low, and the proxy returns the value of the last call, which is
        // low's.
        assertEquals("low", ServerFinder.loadProxy(IGreeter::class.java).greet(calls))
        assertEquals(listOf("high", "default", "low"), calls)

        ServerFinder.remove(IGreeter::class.java, low)
        calls.clear()
        // With low removed, default is called last, so its value is returned.
        assertEquals("default", ServerFinder.loadProxy(IGreeter::class.java).greet(calls))
        assertEquals(listOf("high", "default"), calls)
    }

    @Test
    fun loadServerSeesServicesRegisteredBeforeEachCallAndIgnoresCallsWithNone() {
        val calls = mutableListOf<String>()
        // No implementation yet: a call that returns nothing does nothing.
        loadServer(INotifier::class.java).ping(calls)
        assertEquals(emptyList<String>(), calls)

        val notifier = object : INotifier {
            override fun ping(calls: MutableList<String>) {
                calls.add("pinged")
            }
        }
        // A fresh loadServer call sees the registration and the removal, so only the middle ping
        // adds an entry.
        registeServer(INotifier::class.java, notifier)
        loadServer(INotifier::class.java).ping(calls)
        removeServer(INotifier::class.java, notifier)
        loadServer(INotifier::class.java).ping(calls)
        assertEquals(listOf("pinged"), calls)
    }

    @Test
    fun valueCallsWithNoServiceGiveTheTypesDefault() {
        val flag = loadServer(IFlag::class.java)
        // With no service, a Boolean call gives false and hashCode gives 0, the default of each
        // type.
        assertFalse(flag.ready())
        assertEquals(0, flag.hashCode())
    }

    @Test
    fun safeRegisteServerServesWhileItsCoroutineLives() = runBlocking {
        val greeter = Greeter("safe", MoudlePriority.DEFAULT)
        val job = launch { safeRegisteServer(IGreeter::class.java, greeter) }
        // yield gives the launched coroutine a turn, so it has registered before the check.
        yield()
        assertTrue(ServerFinder.load(IGreeter::class.java).contains(greeter))

        // Once the coroutine is cancelled and has ended, the registration is gone.
        job.cancelAndJoin()
        assertFalse(ServerFinder.load(IGreeter::class.java).contains(greeter))
    }
}
