/*
 * Stand-in for db4o's AndroidSupport configuration item (not db4o itself); nothing to set up here.
 */
package com.db4o.config;

public class AndroidSupport {
}
