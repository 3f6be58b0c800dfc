package com.component.kinetic.function;

/**
 * Tells whether a value matches.
 */
public interface Predicate<T> {

    boolean test(T t);
}
