package com.telteno.common.util;

import java.util.concurrent.Callable;

/**
 * Runs a Callable as a Runnable and keeps its result. A checked exception comes out unchecked.
 */
public class RunnableCallableAdapter<V> implements Runnable {

    private final Callable<V> callable;
    private V result;

    public RunnableCallableAdapter(Callable<V> callable) {
        this.callable = callable;
    }

    @Override
    public void run() {
        try {
            result = callable.call();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public V getResult() {
        return result;
    }
}
