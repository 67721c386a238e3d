/*
 * Stand-in for db4o's FileStorage (not db4o itself).
 */
package com.db4o.io;

public class FileStorage implements Storage {
}
