/*
 * Turns a value into text, unwrapping a ValueContainer first and using an enum's name(); a null
 * value becomes "null".
 */
package com.telteno.common.awt.table.item;

import com.telteno.common.util.ValueContainer;

public abstract class FunctionUtils {
    public static String valueToString(Object value) {
        if (value instanceof ValueContainer) {
            value = ((ValueContainer) value).getValue();
        } else if (value instanceof Enum) {
            value = ((Enum) value).name();
        }
        return String.valueOf(value);
    }
}
