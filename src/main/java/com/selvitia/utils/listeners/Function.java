package com.selvitia.utils.listeners;

/**
 * Turns a T into an R.
 */
public interface Function<R, T> {
    R apply(T t);
}
