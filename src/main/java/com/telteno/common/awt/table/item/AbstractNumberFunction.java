package com.telteno.common.awt.table.item;

/**
 * Base class of the functions giving numbers.
 */
public abstract class AbstractNumberFunction implements Function {
}
