package com.zenmerex.router

import android.app.Application
import androidx.room.Room
import com.zenmerex.router.db.AppDatabase

/**
 * Builds a new database on every call. A schema change without a migration wipes the stored data.
 */
fun Application.appDataBase(): AppDatabase {
    return Room.databaseBuilder(this, AppDatabase::class.java, "wow_app_db").apply {
        setQueryExecutor(AppDatabase.globalExecutors)
        setTransactionExecutor(AppDatabase.globalExecutors)
        fallbackToDestructiveMigration()
    }.build()
}

/**
 * The receiver is unused, so these helpers can be called from any object or from null.
 */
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

suspend fun <T : IProtocol> Any?.safeRegisteServer(c: Class<out T>, protocol: T) {
    ServerFinder.safeRegiste(c, protocol)
}
