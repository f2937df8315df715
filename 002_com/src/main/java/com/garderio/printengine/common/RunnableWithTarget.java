package com.garderio.printengine.common;

/**
 * A Runnable that carries the object it works on.
 */
public abstract class RunnableWithTarget<T> implements Runnable {
    private T target;

    public RunnableWithTarget(T target) {
        this.target = target;
    }

    public T getTarget() {
        return target;
    }

    public void setTarget(T target) {
        this.target = target;
    }
}
