/*
 * Declares an iterator whose reset rewinds it so its sequence plays again.
 */
package com.welrelor.container.internal.density;

import java.util.Iterator;

public interface ResettableIterator<T> extends Iterator<T> {
    void reset();
}
