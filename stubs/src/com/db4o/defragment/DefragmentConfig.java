/*
 * Stand-in for db4o's DefragmentConfig (not db4o itself).
 */
package com.db4o.defragment;

public class DefragmentConfig {

	final String path;
	boolean forceBackupDelete;

	public DefragmentConfig(String path) {
		this.path = path;
	}

	public void forceBackupDelete(boolean forceBackupDelete) {
		this.forceBackupDelete = forceBackupDelete;
	}
}
