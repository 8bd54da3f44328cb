/*
 * Predicate contract that decides whether a value matches.
 */
package com.sydato.mobileclient;

public interface ParamMatcher<T> {
    boolean matches(T t);
}
