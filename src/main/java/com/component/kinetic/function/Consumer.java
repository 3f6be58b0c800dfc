package com.component.kinetic.function;

/**
 * Takes one value and returns nothing.
 */
public interface Consumer<T> {

    void accept(T t);
}
