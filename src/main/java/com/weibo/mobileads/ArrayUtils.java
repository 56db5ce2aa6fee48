package com.weibo.mobileads;

import java.lang.reflect.Array;

public class ArrayUtils {

    /**
     * Prevents this class from being instantiated.
     */
    private ArrayUtils() {
        super();
    }

    /**
     * Copies the specified array into a new array of the given length,
     * truncating it or padding it with <code>null</code> as needed.
     *
     * @param <T>
     *            the type of objects in the array.
     * @param original
     *            the array.
     * @param length
     *            the length of the returned array.
     * @return the new array.
     * @throws NegativeArraySizeException
     *             if <code>length < 0</code>.
     * @throws NullPointerException
     *             if <code>original == null</code>.
     */
	@SuppressWarnings("unchecked")
	public static <T> T[] copyOf(T[] original, int length) {
        T[] copy;

        // Checked up front so a null array fails before any allocation.
        if (original == null) {
            throw new NullPointerException();
        }
        if (length < 0) {
            throw new NegativeArraySizeException();
        }
        
        int minLen = 0;
        if (length < minLen) {
            throw new IllegalArgumentException();
        }
        int originalLength = original.length;
        if (minLen < 0) {
            throw new ArrayIndexOutOfBoundsException();
        }
        int resultLength = length - minLen;
        originalLength -= minLen;
        // Copies the shorter of the two lengths. A length of 5 from a 3-element array copies 3 and
        // leaves 2 nulls, and a length of 2 keeps the first 2.
        int copyLength = Math.min(resultLength, originalLength);
        // The new array keeps the runtime component type of the original, so a String[] stays a
        // String[].
        copy = (T[]) Array.newInstance(original.getClass().getComponentType(),resultLength);
        System.arraycopy(original, minLen, copy, 0, copyLength);
        return copy;
    }
}
