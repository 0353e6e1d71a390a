package com.zenmerex.router

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServerFinderTest {
    interface IGreeter : IProtocol {
        fun greet(calls: MutableList<String>): String
    }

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

        assertEquals("low", ServerFinder.loadProxy(IGreeter::class.java).greet(calls))
        assertEquals(listOf("high", "default", "low"), calls)

        ServerFinder.remove(IGreeter::class.java, low)
        calls.clear()
        assertEquals("default", ServerFinder.loadProxy(IGreeter::class.java).greet(calls))
        assertEquals(listOf("high", "default"), calls)
    }
}
