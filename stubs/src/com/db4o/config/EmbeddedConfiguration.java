/*
 * Stand-in for db4o's configuration (not db4o itself): every setting is accepted and kept; none
 * changes how this replacement stores objects.
 */
package com.db4o.config;

import com.db4o.io.Storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmbeddedConfiguration {

	private final List<Object> items = new ArrayList<Object>();
	private final Map<Class<?>, ObjectClass> classes = new HashMap<Class<?>, ObjectClass>();
	private QueryEvaluationMode evaluationMode;
	private boolean exceptionsOnNotStorable = true;
	private Storage storage;

	public EmbeddedConfiguration common() {
		return this;
	}

	public EmbeddedConfiguration file() {
		return this;
	}

	public EmbeddedConfiguration queries() {
		return this;
	}

	public void add(Object item) {
		items.add(item);
	}

	public void evaluationMode(QueryEvaluationMode evaluationMode) {
		this.evaluationMode = evaluationMode;
	}

	public void exceptionsOnNotStorable(boolean exceptionsOnNotStorable) {
		this.exceptionsOnNotStorable = exceptionsOnNotStorable;
	}

	public void storage(Storage storage) {
		this.storage = storage;
	}

	public ObjectClass objectClass(Class<?> type) {
		if (!classes.containsKey(type)) {
			classes.put(type, new ObjectClass());
		}
		return classes.get(type);
	}

	public static class ObjectClass {
		private final Map<String, Boolean> indexedFields = new HashMap<String, Boolean>();
		private boolean cascadeOnUpdate, cascadeOnDelete;

		public void cascadeOnUpdate(boolean cascadeOnUpdate) {
			this.cascadeOnUpdate = cascadeOnUpdate;
		}

		/**
		 * Only recorded: a delete never cascades here, unlike db4o, where this setting also
		 * deletes the member objects.
		 */
		public void cascadeOnDelete(boolean cascadeOnDelete) {
			this.cascadeOnDelete = cascadeOnDelete;
		}

		public ObjectField objectField(final String name) {
			return new ObjectField() {
				@Override
				public void indexed(boolean indexed) {
					// Only recorded: no index is built, unlike db4o.
					indexedFields.put(name, indexed);
				}
			};
		}
	}

	public interface ObjectField {
		void indexed(boolean indexed);
	}
}
