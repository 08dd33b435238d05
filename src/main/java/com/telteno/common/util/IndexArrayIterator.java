/*
 * Walks a caller-supplied int array front to back, boxing each value; the array is held rather
 * than copied, so later changes to it show up, and remove is unsupported.
 */
package com.telteno.common.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates the given indexes in order.
 */
public class IndexArrayIterator implements Iterator<Integer> {

    private final int[] indexes;
    private int position;

    public IndexArrayIterator(int[] indexes) {
        this.indexes = indexes;
    }

    @Override
    public boolean hasNext() {
        return position < indexes.length;
    }

    @Override
    public Integer next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return indexes[position++];
    }
}
