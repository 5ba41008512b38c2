package com.android.internal.util;

/**
 * Stand-in for an internal Android interface that older SDKs had and SDK 35 lacks: ACRA 4.9.2's
 * stream helpers filter lines with it.
 */
public interface Predicate<T> {

    boolean apply(T t);
}
