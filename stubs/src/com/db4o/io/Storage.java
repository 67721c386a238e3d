/*
 * Stand-in for db4o's Storage (not db4o itself): this replacement always writes a plain file.
 */
package com.db4o.io;

public interface Storage {
}
