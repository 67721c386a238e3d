/*
 * Stand-in for db4o's Db4oEmbedded (not db4o itself): opens a database file of this replacement.
 */
package com.db4o;

import com.db4o.config.EmbeddedConfiguration;

public class Db4oEmbedded {

	public static EmbeddedConfiguration newConfiguration() {
		return new EmbeddedConfiguration();
	}

	/** Opens the file, creating it, with what was committed in it. */
	public static ObjectContainer openFile(EmbeddedConfiguration configuration, String path) {
		// Ignores the configuration, unlike db4o, which applies its settings.
		return new ObjectContainer(Store.open(path));
	}
}
