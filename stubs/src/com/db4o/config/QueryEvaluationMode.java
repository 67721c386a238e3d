/*
 * Stand-in for db4o's QueryEvaluationMode (not db4o itself): results here are always snapshots.
 */
package com.db4o.config;

public enum QueryEvaluationMode {
	/**
	 * Only SNAPSHOT exists here, while db4o also has IMMEDIATE and LAZY.
	 */
	SNAPSHOT
}
