/*
 * Stand-in for the db4o embedded database (not db4o itself): the committed objects of one database
 * file, shared by a container and its sessions. The file holds them as XStream XML.
 */
package com.db4o;

import com.db4o.ext.Db4oUnexpectedException;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.CompactWriter;
import com.thoughtworks.xstream.security.AnyTypePermission;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class Store {

	private static final XStream XSTREAM = new XStream();

	static {
		XSTREAM.addPermission(AnyTypePermission.ANY);
		XSTREAM.setClassLoader(Store.class.getClassLoader());
	}

	private final File file;
	private TreeMap<Long, Object> committed = new TreeMap<Long, Object>();
	private long nextId = 1;

	private Store(File file) {
		this.file = file;
	}

	/** Loads what was committed in the file, creating an empty file when there is none. */
	@SuppressWarnings("unchecked")
	public static Store open(String path) {
		Store store = new Store(new File(path));
		try {
			if (store.file.length() > 0) {
				Reader reader = new InputStreamReader(new FileInputStream(store.file), StandardCharsets.UTF_8);
				try {
					store.committed = new TreeMap<Long, Object>((Map<Long, Object>) XSTREAM.fromXML(reader));
				} finally {
					reader.close();
				}
				if (!store.committed.isEmpty()) {
					store.nextId = store.committed.lastKey() + 1;
				}
			} else {
				store.write();
			}
		} catch (IOException e) {
			throw new Db4oUnexpectedException(e);
		} catch (RuntimeException e) {
			throw new Db4oUnexpectedException(e);
		}
		return store;
	}

	/** Numbers the objects from 1 again and rewrites the file. */
	public void compact() throws IOException {
		TreeMap<Long, Object> renumbered = new TreeMap<Long, Object>();
		for (Object object : committed.values()) {
			renumbered.put((long) renumbered.size() + 1, object);
		}
		committed = renumbered;
		nextId = committed.size() + 1;
		write();
	}

	synchronized long newId() {
		return nextId++;
	}

	/** Private copies of the committed objects, for a container's own view. */
	synchronized Map<Long, Object> copyCommitted() {
		Map<Long, Object> copies = new TreeMap<Long, Object>();
		for (Map.Entry<Long, Object> entry : committed.entrySet()) {
			copies.put(entry.getKey(), copy(entry.getValue()));
		}
		return copies;
	}

	synchronized void commit(Map<Long, Object> objects) {
		TreeMap<Long, Object> copies = new TreeMap<Long, Object>();
		for (Map.Entry<Long, Object> entry : objects.entrySet()) {
			copies.put(entry.getKey(), copy(entry.getValue()));
		}
		committed = copies;
		try {
			write();
		} catch (IOException e) {
			throw new Db4oUnexpectedException(e);
		}
	}

	long size() {
		return file.length();
	}

	private static Object copy(Object object) {
		return XSTREAM.fromXML(XSTREAM.toXML(object));
	}

	private void write() throws IOException {
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
		try {
			// Written as a LinkedHashMap: XStream reads that without reaching into TreeMap's internals.
			XSTREAM.marshal(new LinkedHashMap<Long, Object>(committed), new CompactWriter(writer));
		} finally {
			writer.close();
		}
	}
}
