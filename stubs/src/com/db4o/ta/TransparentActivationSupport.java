/*
 * Stand-in for db4o's TransparentActivationSupport (not db4o itself): objects here are always whole.
 */
package com.db4o.ta;

public class TransparentActivationSupport {
}
