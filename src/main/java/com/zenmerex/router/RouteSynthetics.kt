/*
 * Extension and top-level shortcuts that forward to ServerFinder, plus a Room database builder;
 * the receiver or owner argument is never used, and only the class picks the service.
 */
package com.zenmerex.router

import android.app.Application
import androidx.room.Room
import com.zenmerex.router.db.AppDatabase

/**
 * Builds a new database on every call and shares one executor for queries and transactions; a
 * missing migration drops and recreates the tables.
 */
fun Application.appDataBase(): AppDatabase {
    return Room.databaseBuilder(this, AppDatabase::class.java, "wow_app_db").apply {
        setQueryExecutor(AppDatabase.globalExecutors)
        setTransactionExecutor(AppDatabase.globalExecutors)
        fallbackToDestructiveMigration()
    }.build()
}

fun <T : IProtocol> Any?.loadServer(clazz: Class<out T>): T {
    return ServerFinder.loadProxy(clazz)
}

/**
 * 注册服务
 *
 * @param key 服务协议
 * @param value 服务实现
 */
fun <T : IProtocol> Any?.registeServer(key: Class<out T>, value: T) {
    ServerFinder.registe(key, value)
}

fun Any?.removeServer(key: Class<*>, value: IProtocol) {
    ServerFinder.remove(key, value)
}

/**
 * Suspends the caller until its coroutine is cancelled, and only then is the service removed
 * again.
 */
suspend fun <T : IProtocol> Any?.safeRegisteServer(c: Class<out T>, protocol: T) {
    ServerFinder.safeRegiste(c, protocol)
}

/**
 * The other call forms the modules use: the service named by a type argument, and the owner passed
 * as the first argument.
 */
@JvmName("loadServerOf")
inline fun <reified T : IProtocol> Any?.loadServer(): T = loadServer(T::class.java)

@JvmName("loadServerFor")
inline fun <reified T : IProtocol> loadServer(owner: Any?): T = owner.loadServer(T::class.java)

/**
 * Without JvmName this would clash on the JVM with the extension loadServer(clazz), since both
 * compile to loadServer(Object, Class).
 */
@JvmName("loadServerFor")
fun <T : IProtocol> loadServer(owner: Any?, clazz: Class<out T>): T = owner.loadServer(clazz)

@JvmName("registeServerFor")
fun <T : IProtocol> registeServer(owner: Any?, key: Class<out T>, value: T) = owner.registeServer(key, value)

@JvmName("removeServerFor")
fun removeServer(owner: Any?, key: Class<*>, value: IProtocol) = owner.removeServer(key, value)

suspend inline fun <reified T : IProtocol> Any?.safeRegisteServer(protocol: T) = safeRegisteServer(T::class.java, protocol)
