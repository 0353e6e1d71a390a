/*
 * Keeps a registry of service instances per protocol class and returns a dynamic proxy that fans
 * each call out to them. loadProxy wraps a sorted snapshot from load, so a service registered
 * later is not seen by an existing proxy.
 */
package com.zenmerex.router

import kotlinx.coroutines.suspendCancellableCoroutine
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy

object ServerFinder {
    private var registry = mutableMapOf<Class<*>, MutableList<IProtocol>>()

    /**
     * 加载全部注册的服务
     */
    @Synchronized
    fun <T : IProtocol> load(clazz: Class<T>): List<T> {
        val list = mutableListOf<T>()
        registry[clazz]?.apply {
            forEach {
                list.add(it as T)
            }
        }

        //按照优先级排序
        if (list.size > 1) {
            // sortByDescending is stable: HEIGHT(1) comes before DEFAULT(0), which comes before
            // LOW(-1), and equal levels keep their registration order.
            list.sortByDescending { it.priority().level }
        }
        return list
    }


    fun <T : IProtocol> loadProxy(clazz: Class<T>): T {
        val observers = load(clazz)

        val handler = ProxyHandler<T>(observers)

        // With no registered instance the proxy still works, and each call returns defaultValue.
        return Proxy.newProxyInstance(ProxyHandler::class.java.classLoader,
                arrayOf(clazz),
                handler) as T
    }

    /**
     * 注册服务
     *
     * @param key 服务协议
     * @param value 服务实现
     */
    @Synchronized
    fun <T : IProtocol> registe(key: Class<out T>, value: T) {
        val observers = registry[key] ?: mutableListOf()
        observers.add(value)
        registry[key] = observers
    }

    @Synchronized
    fun remove(key: Class<*>, value: IProtocol) {
        // Each remove call deletes one equal element, so a service registered twice is fully
        // removed; an emptied list stays in the map.
        val observers = registry[key]
        observers ?: return
        // 移除该实例的全部注册
        while (observers.remove(value)) {

        }
    }


    /**
     * 只在协程中执行安全注册，当协程取消时将自动移除服务
     */
    suspend fun <T : IProtocol> safeRegiste(c: Class<out T>, protocol: T) {
        // The continuation is never resumed, so this suspends until cancellation; the handler is
        // installed before the service is registered.
        suspendCancellableCoroutine<Unit> {
            it.invokeOnCancellation {
                remove(c, protocol)
            }
            registe(c, protocol)
        }
    }


    private class ProxyHandler<T>(private val observers: List<T>) : InvocationHandler {
        override fun invoke(proxy: Any?, method: Method?, args: Array<Any?>?): Any? {
            var result: Any? = null
            // Calls every observer in priority order and returns the last result, or a default for the
            // return type if that is null.
            observers.forEach {
                result = method?.invoke(it, *(args ?: arrayOf<Any?>()))
            }
            // For example, observers returning 1 then 2 yield 2; a null result on a primitive
            // return type becomes a zero value, which the proxy could not unbox from null.
            return result ?: defaultValue(method?.returnType)
        }

        private fun defaultValue(type: Class<*>?): Any? = when (type) {
            null, Any::class.java -> Any()
            java.lang.Boolean.TYPE -> false
            java.lang.Character.TYPE -> '\u0000'
            java.lang.Byte.TYPE -> 0.toByte()
            java.lang.Short.TYPE -> 0.toShort()
            java.lang.Integer.TYPE -> 0
            java.lang.Long.TYPE -> 0L
            java.lang.Float.TYPE -> 0f
            java.lang.Double.TYPE -> 0.0
            else -> null
        }
    }
}
