package com.telteno.common.awt;

/**
 * A window that may refuse to close.
 */
public interface Closable {

    /**
     * @return false when the user cancels the close
     */
    boolean canClose();
}
