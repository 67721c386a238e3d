/*
 * Stand-in for db4o's ObjectSet (not db4o itself): a query result, a List that can also be walked
 * with hasNext() and next().
 */
package com.db4o;

import java.util.ArrayList;

public class ObjectSet<T> extends ArrayList<T> {

	private int next;

	public boolean hasNext() {
		return next < size();
	}

	public T next() {
		return get(next++);
	}
}
