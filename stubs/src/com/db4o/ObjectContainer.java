/*
 * Stand-in for db4o's ObjectContainer (not db4o itself): a transaction over a Store. Objects are
 * known by identity; what is stored or deleted shows in the Store, and in new sessions, only after
 * commit.
 */
package com.db4o;

import com.db4o.ext.Db4oUnexpectedException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.IdentityHashMap;
import java.util.Map;

public class ObjectContainer {

	private final Store store;
	private final Map<Long, Object> objects;
	private final Map<Object, Long> ids = new IdentityHashMap<Object, Long>();
	private boolean closed;

	ObjectContainer(Store store) {
		this.store = store;
		this.objects = store.copyCommitted();
		for (Map.Entry<Long, Object> entry : objects.entrySet()) {
			ids.put(entry.getValue(), entry.getKey());
		}
	}

	/** Stores a new object, or the new state of one this container already knows. */
	public synchronized void store(Object object) {
		checkOpen();
		Long id = ids.get(object);
		if (id == null) {
			id = store.newId();
			ids.put(object, id);
		}
		objects.put(id, object);
	}

	public synchronized void delete(Object object) {
		checkOpen();
		Long id = ids.remove(object);
		if (id != null) {
			objects.remove(id);
		}
	}

	/**
	 * The objects of the example's class whose fields equal every field the example sets; null, 0
	 * and false set nothing, so an Object example matches all.
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T> ObjectSet<T> queryByExample(T example) {
		checkOpen();
		ObjectSet<T> result = new ObjectSet<T>();
		for (Object candidate : objects.values()) {
			if (matches(example, candidate)) {
				result.add((T) candidate);
			}
		}
		return result;
	}

	public synchronized void commit() {
		checkOpen();
		store.commit(objects);
	}

	/**
	 * The container is only marked closed and nothing is committed, unlike db4o, whose close()
	 * commits first, so stores and deletes not yet committed are lost here.
	 */
	public synchronized boolean close() {
		boolean wasOpen = !closed;
		closed = true;
		return wasOpen;
	}

	public ObjectContainer ext() {
		return this;
	}

	/** A container of its own on the same Store: it sees the committed state only. */
	public ObjectContainer openSession() {
		checkOpen();
		return new ObjectContainer(store);
	}

	public ObjectContainer systemInfo() {
		return this;
	}

	/** The size of the database file in bytes. */
	public long totalSize() {
		return store.size();
	}

	private void checkOpen() {
		if (closed) {
			// A closed container throws this, wrapping an IllegalStateException, unlike db4o,
			// which throws DatabaseClosedException.
			throw new Db4oUnexpectedException(new IllegalStateException("database closed"));
		}
	}

	private static boolean matches(Object example, Object candidate) {
		if (!example.getClass().isInstance(candidate)) {
			return false;
		}
		try {
			for (Class<?> type = example.getClass(); type != Object.class; type = type.getSuperclass()) {
				for (Field field : type.getDeclaredFields()) {
					if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
						continue;
					}
					field.setAccessible(true);
					Object value = field.get(example);
					if (value == null || Boolean.FALSE.equals(value)
							|| (value instanceof Number && ((Number) value).doubleValue() == 0)) {
						continue;
					}
					if (!value.equals(field.get(candidate))) {
						return false;
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new Db4oUnexpectedException(e);
		}
		return true;
	}
}
