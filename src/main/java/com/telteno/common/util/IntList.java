/*
 * Int list on a primitive array that grows on demand; AbstractList supplies List<Integer>, while
 * the int methods avoid boxing. Mutators bump modCount so AbstractList iterators fail fast.
 */
package com.telteno.common.util;

import java.util.AbstractList;
import java.util.Arrays;

/**
 * A growable list of ints.
 */
public class IntList extends AbstractList<Integer> {

    private int[] values;
    private int size;

    public IntList() {
        values = new int[10];
    }

    public IntList(IntList other) {
        // At least ten slots, so copying an empty list still leaves room.
        values = Arrays.copyOf(other.values, Math.max(other.size, 10));
        size = other.size;
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public Integer get(int index) {
        return getInt(index);
    }

    public int getInt(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", size: " + size);
        }
        return values[index];
    }

    public void add(int value) {
        insert(size, value);
    }

    @Override
    public Integer remove(int index) {
        int old = getInt(index);
        // Shifts the tail left by one; the stale last slot stays beyond size.
        System.arraycopy(values, index + 1, values, index, size - index - 1);
        size--;
        modCount++;
        return old;
    }

    @Override
    public void clear() {
        size = 0;
        modCount++;
    }

    public void ensureCapacity(int capacity) {
        if (capacity > values.length) {
            // Grows at least by doubling, keeping appends amortized constant; length 10 and
            // capacity 11 give 20.
            values = Arrays.copyOf(values, Math.max(capacity, values.length * 2));
        }
    }

    /**
     * Returns -1 when the value is absent.
     */
    public int indexOf(int value) {
        for (int i = 0; i < size; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public void insert(int index, int value) {
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", size: " + size);
        }
        ensureCapacity(size + 1);
        // Shifts values from index right by one; with index equal to size nothing moves, which is
        // how add appends.
        System.arraycopy(values, index, values, index + 1, size - index);
        values[index] = value;
        size++;
        modCount++;
    }

    /**
     * Removes the value at from and inserts it at to, shifting the values between.
     */
    public void move(int from, int to) {
        // to counts positions after the removal: in [a,b,c], move(0,2) gives [b,c,a].
        insert(to, remove(from));
    }
}
