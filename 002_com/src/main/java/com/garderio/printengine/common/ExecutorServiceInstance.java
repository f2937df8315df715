/*
 * Creates one shared cached thread pool on the first call and returns that same instance to every
 * later caller.
 */
package com.garderio.printengine.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorServiceInstance {
    private static ExecutorService executorService;

    /**
     * The method is synchronized so that two concurrent first calls cannot each create a pool.
     */
    public static synchronized ExecutorService instance(){
        if(executorService == null){
            executorService = Executors.newCachedThreadPool();
        }

        return executorService;
    }
}
