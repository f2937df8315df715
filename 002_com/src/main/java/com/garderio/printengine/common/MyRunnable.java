package com.garderio.printengine.common;

/**
 * A Runnable that carries the object it works on.
 */
public abstract class MyRunnable<T> implements Runnable {
    private T target;

    public MyRunnable(T target) {
        this.target = target;
    }

    public T getTarget() {
        return target;
    }

    public void setTarget(T target) {
        this.target = target;
    }
}
