package com.telteno.common.util;

/**
 * An object that wraps a value.
 */
public interface ValueContainer {

    Object getValue();
}
