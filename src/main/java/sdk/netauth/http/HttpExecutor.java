/*
 * Runs HTTP requests off the calling thread on a pool of five threads, normally reached through
 * getInstance, which creates it lazily. Each get or post call builds a new HttpRequest inside a
 * pool task. It passes the response string to the callback on that worker thread, not the main
 * thread. If the request throws, the error is only logged and the callback never runs. An
 * exception thrown by the callback is caught and logged the same way.
 */
package sdk.netauth.http;

import android.net.Network;

import sdk.netauth.util.PageDataProvider;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP执行器 负责处理所有网络请求
 */
public class HttpExecutor {
    
    /**
     * HTTP回调接口
     */
    public interface ResponseCallback {
        /**
         * HTTP响应回调
         * @param response 响应内容
         */
        void onResponse(String response);
    }
    
    /** 单例实例 */
    public static volatile HttpExecutor instance;
    
    /** 线程池 */
    public ExecutorService executor;
    
    /**
     * Five fixed threads limit how many requests run at once, and further submissions wait in the
     * pool's queue.
     */
    public HttpExecutor() {
        executor = Executors.newFixedThreadPool(5);
    }
    
    /**
     * 获取单例实例
     * @return HTTP执行器
     */
    public static HttpExecutor getInstance() {
        // The volatile field and a second null check under the class lock let only one thread
        // construct the instance and make it visible to the rest.
        if (instance == null) {
            synchronized (HttpExecutor.class) {
                if (instance == null) {
                    instance = new HttpExecutor();
                }
            }
        }
        return instance;
    }
    
    /**
     * 在线程池中执行带参数的请求
     * @param url 请求URL
     * @param params 请求参数
     * @param callback 回调
     */
    public void get(final String url, final String params, final ResponseCallback callback) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpRequest request = new HttpRequest();
                    String response = request.get(url, params);
                    callback.onResponse(response);
                } catch (Exception e) {
                    PageDataProvider.logError(e.getMessage());
                }
            }
        });
    }
    
    /**
     * 在线程池中执行带请求头的请求，可指定网络
     * @param url 请求URL
     * @param headers 请求头
     * @param network 网络
     * @param callback 回调
     */
    public void post(final String url, final HashMap<String, String> headers, 
                     final Network network, final ResponseCallback callback) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpRequest request = new HttpRequest();
                    String response = request.post(url, headers, network);
                    callback.onResponse(response);
                } catch (Exception e) {
                    PageDataProvider.logError(e.getMessage());
                }
            }
        });
    }
}
