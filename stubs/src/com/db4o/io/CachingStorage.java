/*
 * Stand-in for db4o's CachingStorage (not db4o itself): the cache size is kept, nothing is cached.
 */
package com.db4o.io;

public class CachingStorage implements Storage {

	private final Storage storage;
	private final int pageCount;
	private final int pageSize;

	public CachingStorage(Storage storage, int pageCount, int pageSize) {
		this.storage = storage;
		this.pageCount = pageCount;
		this.pageSize = pageSize;
	}
}
