package com.telteno.common.lang;

/**
 * Class utilities.
 */
public final class ClassUtils {

    private static final StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

    /**
     * Returns the class whose code calls this method.
     */
    @SuppressWarnings("unchecked")
    public static <T> Class<T> thisClass() {
        return (Class<T>) WALKER.getCallerClass();
    }

    private ClassUtils() { }
}
