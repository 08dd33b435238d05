/*
 * Adds up the Number results of the nested functions as a long. The sum is applied to each element
 * when the argument is Iterable, and to the argument itself otherwise.
 */
package com.telteno.common.awt.table.item;

import com.telteno.common.lang.LongUtils;

import java.util.List;

public final class SumFunction extends AbstractNumberFunction {
    private final List<Function> nestedFunctions;

    public SumFunction(List<Function> nestedFunctions) {
        this.nestedFunctions = nestedFunctions;
    }

    public Object getValue(Object arg) {
        long total = 0;

        if (arg instanceof Iterable) {
            Iterable<Object> iterable = (Iterable<Object>) arg;
            for (Object item : iterable) {
                total += sumUpFunctions(item);
            }
        } else {
            total += sumUpFunctions(arg);
        }
        return LongUtils.asLong(total);
    }

    private long sumUpFunctions(Object arg) {
        long sum = 0;
        for (Function function : nestedFunctions) {
            Object value = function.getValue(arg);
            // Non-Number results, including null, are skipped, and longValue truncates fractions;
            // for example, results 2.7 and "x" add 2.
            if (value instanceof Number) {
                sum += ((Number) value).longValue();
            }
        }
        return sum;
    }
}
