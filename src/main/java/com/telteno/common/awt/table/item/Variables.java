/*
 * A HashMap from String names to values, under its own type name.
 */
package com.telteno.common.awt.table.item;

import java.util.HashMap;

public final class Variables extends HashMap<String, Object> {
    private static final long serialVersionUID = 1074992852548959751L;
}
