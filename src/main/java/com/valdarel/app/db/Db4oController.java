/*
 * Wraps a db4o embedded database file for an Android app. initDb builds a configuration, adds
 * indexes, cascades and a cached file storage in configureDb, then opens the file under filesDir
 * and keeps the container in a field. The CRUD methods all go through that container and commit
 * it, except store, which leaves committing to the caller. getAll runs in a short-lived session of
 * the same container. A container must be open before any CRUD call, so either construct with a
 * directory or call openCoonnection first; defragment reaches the file by path, not through the
 * container.
 */
package com.valdarel.app.db;

import android.util.Log;

import com.db4o.Db4oEmbedded;
import com.db4o.ObjectContainer;
import com.db4o.ObjectSet;
import com.db4o.config.AndroidSupport;
import com.db4o.config.EmbeddedConfiguration;
import com.db4o.config.QueryEvaluationMode;
import com.db4o.defragment.Defragment;
import com.db4o.defragment.DefragmentConfig;
import com.db4o.ext.Db4oUnexpectedException;
import com.db4o.io.CachingStorage;
import com.db4o.io.FileStorage;
import com.db4o.io.Storage;
import com.db4o.ta.TransparentActivationSupport;
import com.valdarel.app.model.AppProperties;
import com.valdarel.app.model.Hadith;
import com.valdarel.app.model.HadithCategory;
import com.valdarel.app.model.Quran;
import com.valdarel.app.model.QuranAyah;
import com.valdarel.app.model.QuranSurah;
import com.valdarel.app.model.Source;
import com.valdarel.app.model.Tefsir;
import com.valdarel.app.model.Text;
import com.valdarel.app.model.TextCategory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Db4oController {
	/**
	 * Uses the runtime class, so a subclass instance logs under the subclass name.
	 */
	private final String TAG = getClass().getName();

	private ObjectContainer objectContainer;
	/**
	 * Written only by deleteAll in this class, which keeps its last query result here until the
	 * next call.
	 */
	private ObjectSet<?> queruResult;
	private EmbeddedConfiguration configDb;
	private String filesDir;
	/**
	 * Set by initDb to filesDir plus "/" plus the configured file name; defragment builds the same
	 * path on its own.
	 */
	private String dbLocation;


	/**
	 * Leaves the container null; initDb or openCoonnection has to run before any method that
	 * touches the database.
	 */
	protected Db4oController() {
		Log.v(TAG, "Db4oController()");
	}

	/**
	 * Opens the database right away, so filesDir must already name the directory that holds or
	 * will hold the database file.
	 */
	protected Db4oController(String filesDir) {
		Log.v(TAG, "Db4oController() - " + filesDir);

		this.filesDir = filesDir;
		initDb();
	}

//	----------------------------------------------------------------------------
//	SETTERS & GETTERS
//	----------------------------------------------------------------------------
	protected ObjectContainer getObjectContainer() {
		return objectContainer;
	}

	public String getDbLocation() {
		return dbLocation;
	}

	public void setDbLocation(String dbLocation) {
		this.dbLocation = dbLocation;
	}

	protected void setObjectContainer(ObjectContainer db) {
		this.objectContainer = db;
	}

	protected ObjectSet<?> getQueruResult() {
		return queruResult;
	}

	protected void setQueruResult(ObjectSet<?> queruResult) {
		this.queruResult = queruResult;
	}

	protected EmbeddedConfiguration getConfigDb() {
		return configDb;
	}

	protected void setConfigDb(EmbeddedConfiguration configDb) {
		this.configDb = configDb;
	}

	public String getFilesDir() {
		return filesDir;
	}

	public void setFilesDir(String filesDir) {
		this.filesDir = filesDir;
	}

//	----------------------------------------------------------------------------
//	CRUD METHODS
//	----------------------------------------------------------------------------
	/**
	 * GENERIC METHOD FOR STORING ANY OBJECT IN DB, WITHOUT COMMIT
	 *
	 * @param anyObject
	 */
	public <AnyObject> void store(AnyObject anyObject) {
		Log.v(TAG, "store() - " + anyObject.getClass().getCanonicalName());
		getObjectContainer().store(anyObject);
	}

	/**
	 * GENERIC METHOD FOR STORING ANY OBJECT IN DB AND PERSIST CHANGES
	 * TO HARDDRIVE
	 *
	 * @param anyObject
	 */
	public <AnyObject> void storeAndCommit(AnyObject anyObject) {
		Log.v(TAG, "storeAndCommit() - " + anyObject.getClass().getCanonicalName());
		store(anyObject);
		commit();
	}


	/**
	 * GENERIC METHOD FOR DELETING ANY OBJECT IN DB AND COMMITTING
	 *
	 * @param anyObject
	 */
	public <AnyObject> void delete(AnyObject anyObject) {
		Log.v(TAG, "delete() - " + anyObject.getClass().getCanonicalName());
		getObjectContainer().delete(anyObject);
		commit();
	}

	/**
	 * GENERIC METHOD FOR STORING ANY COLLECTION IN DB
	 * STORES EVERY ITEM OF THE LIST AND COMMITS ONCE AT THE END
	 *
	 * @param list
	 */
	public <AnyObject> void storeCollectoin(List<AnyObject> list) {
		Log.v(TAG, "storeCollectoin() - " + list.getClass().getCanonicalName());
		for(AnyObject anyObject : list){
			store(anyObject);
		}

		commit();
	}


	/**
	 * QUERY BY EXAMPLE IN A SEPARATE SESSION
	 *
	 * @param anyObject is object that has all needed values for query
	 * @return List of objects or empty List if nothing found
	 */
	public <AnyObject> List<AnyObject> getAll(AnyObject anyObject) {
		Log.v(TAG, "getAll() - " + anyObject.getClass().getCanonicalName());
		List<AnyObject> list = new ArrayList<AnyObject>();
		ObjectContainer container = null;
		try {
			container = getObjectContainer().ext().openSession();
			list = new ArrayList<AnyObject>(container.queryByExample(anyObject));
		} catch (Exception e) {
			list = new ArrayList<AnyObject>();
		} finally {
			// Null when openSession itself threw, so only a session that was actually opened gets
			// closed.
			if (container != null) {
				container.close();
			}
		}
		return list;
	}


	/**
	 * GET FIRST OBJECT MATCHING THE EXAMPLE
	 *
	 * @param anyObject is object that has all needed values for query
	 * @return first matching object
	 * @throws IndexOutOfBoundsException if nothing found
	 */
	public <AnyObject> AnyObject get(AnyObject anyObject) throws IndexOutOfBoundsException {
		Log.v(TAG, "get() - " + anyObject.getClass().getCanonicalName());
		try {
			return getObjectContainer().queryByExample(anyObject).get(0);
		} catch(IndexOutOfBoundsException e) {
			throw new IndexOutOfBoundsException();
		}
	}


	/**
	 * Goes through getAll, so a failing query reports FALSE rather than throwing, and the result
	 * is never null.
	 */
	public <AnyObject> Boolean doesExists(AnyObject anyObject) {
		Log.v(TAG, "doesExists() - " + anyObject.getClass().getCanonicalName());
		Boolean aBoolean = Boolean.FALSE;
		try {
			List<AnyObject> list = getAll(anyObject);
			aBoolean = list.isEmpty() ? Boolean.FALSE : Boolean.TRUE;
		} catch(Exception e) {
			e.printStackTrace();
		}

		return aBoolean;
	}

	/**
	 * GENERIC METHOD FOR DELETING ALL OBJECTS FROM DB THAT MATCH
	 * THE PASSED EXAMPLE OBJECT, THEN COMMITTING
	 *
	 * @param anyObject
	 */
	public <AnyObject> void deleteAll(AnyObject anyObject) {
		Log.v(TAG, "deleteAll() - " + anyObject.getClass().getCanonicalName());
		setQueruResult(getObjectContainer().queryByExample(anyObject));
		while (getQueruResult().hasNext()) {
			getObjectContainer().delete(getQueruResult().next());
		}
		commit();
	}

//	----------------------------------------------------------------------------
//	OTHER CUSTOM DB4O METHODS
//	----------------------------------------------------------------------------

	public void initDb() {
		Log.v(TAG, "initDb()");
		setConfigDb(Db4oEmbedded.newConfiguration());

		setFilesDir(filesDir);

		configureDb(getConfigDb());

		setDbLocation(filesDir + "/" + AppProperties.dbFileName);
		setObjectContainer(Db4oEmbedded.openFile(getConfigDb(), getDbLocation()));
	}


	/**
	 * Settings apply to the configuration object initDb builds fresh on every call, so changes
	 * here take effect only at the next open.
	 */
	private void configureDb(EmbeddedConfiguration configDb) {
		Log.v(TAG, "configureDb()");

		/**
		 * ANDROID SUPPORT
		 */
		configDb.common().add(new AndroidSupport());

		/**
		 * QUERY EVALUATION MODE
		 */
		configDb.common().queries().evaluationMode(QueryEvaluationMode.SNAPSHOT);

		/**
		 * Adds support for transparent activation
		 */
		configDb.common().add(new TransparentActivationSupport());

		/**
		 * NO EXCEPTIONS WHEN STORING NOT STORABLE ITEMS
		 */
		configDb.common().exceptionsOnNotStorable(false);

		/**
		 * CUSTOMIZE CACHE
		 */
		Storage fileStorage = new FileStorage();
		// Layers a cache of 128 pages of 8192 bytes each, 128 × 8192 = 1,048,576 bytes, over plain
		// file storage.
		Storage cachingStorage = new CachingStorage(fileStorage, 128, 8192);
		configDb.file().storage(cachingStorage);

		/**
		 * INDEXES AND SETTINGS FOR UPDATE AND DELETE WITH CHILDES THAT THEY HOLD
		 */
		configDb.common().objectClass(Quran.class).cascadeOnUpdate(true);
		// Cascading means storing or deleting a Quran also updates or deletes the objects its
		// fields reference, not only the top-level object.
		configDb.common().objectClass(Quran.class).cascadeOnDelete(true);
		
		// Field indexes let queries constrained on these fields, such as idSurah, avoid scanning
		// every Tefsir object.
		configDb.common().objectClass(Tefsir.class).objectField("idSurah").indexed(true);
		configDb.common().objectClass(Tefsir.class).objectField("surahName").indexed(true);		
		configDb.common().objectClass(Tefsir.class).cascadeOnUpdate(true);
		configDb.common().objectClass(Tefsir.class).cascadeOnDelete(true);

		configDb.common().objectClass(QuranSurah.class).objectField("number").indexed(true);
		configDb.common().objectClass(QuranSurah.class).cascadeOnUpdate(true);
		configDb.common().objectClass(QuranSurah.class).cascadeOnDelete(true);

		configDb.common().objectClass(QuranAyah.class).objectField("surahNumber").indexed(true);
		configDb.common().objectClass(QuranAyah.class).objectField("number").indexed(true);
		configDb.common().objectClass(QuranAyah.class).cascadeOnUpdate(true);
		configDb.common().objectClass(QuranAyah.class).cascadeOnDelete(true);
		
		configDb.common().objectClass(HadithCategory.class).objectField("id").indexed(true);
		configDb.common().objectClass(HadithCategory.class).objectField("name").indexed(true);
		configDb.common().objectClass(HadithCategory.class).cascadeOnUpdate(true);
		configDb.common().objectClass(HadithCategory.class).cascadeOnDelete(true);
		
		configDb.common().objectClass(Hadith.class).objectField("id").indexed(true);
		configDb.common().objectClass(Hadith.class).objectField("idCategory").indexed(true);
		configDb.common().objectClass(Hadith.class).cascadeOnUpdate(true);
		configDb.common().objectClass(Hadith.class).cascadeOnDelete(true);
		
		configDb.common().objectClass(TextCategory.class).objectField("id").indexed(true);
		configDb.common().objectClass(TextCategory.class).objectField("name").indexed(true);
		configDb.common().objectClass(TextCategory.class).cascadeOnUpdate(true);
		configDb.common().objectClass(TextCategory.class).cascadeOnDelete(true);
		
		configDb.common().objectClass(Text.class).objectField("id").indexed(true);
		configDb.common().objectClass(Text.class).objectField("idCategory").indexed(true);
		configDb.common().objectClass(Text.class).objectField("heading").indexed(true);
		configDb.common().objectClass(Text.class).cascadeOnUpdate(true);
		configDb.common().objectClass(Text.class).cascadeOnDelete(true);

		configDb.common().objectClass(Source.class).objectField("id").indexed(true);
		configDb.common().objectClass(Source.class).objectField("name").indexed(true);
		configDb.common().objectClass(Source.class).cascadeOnUpdate(true);
		configDb.common().objectClass(Source.class).cascadeOnDelete(true);

		// Cascading on maps lets map entries held by model objects be updated and deleted along
		// with their owner instead of only the map reference.
		configDb.common().objectClass(Map.class).cascadeOnUpdate(true);
		configDb.common().objectClass(Map.class).cascadeOnDelete(true);

		configDb.common().objectClass(HashMap.class).cascadeOnUpdate(true);
		configDb.common().objectClass(HashMap.class).cascadeOnDelete(true);
	}


	/**
	 * GET TOTAL DB SIZE
	 *
	 * @return DB SIZE
	 */
	public long totalDbSize() {
		Log.v(TAG, "totalDbSize()");
		// Reads the size from the open container's system info, so it needs an open connection.
		return getObjectContainer().ext().systemInfo().totalSize();
	}

	/**
	 * THIS METHOD WILL FORCE FLUSH DATA TO DB FILE
	 *
	 */

	public void commit() {
		Log.v(TAG, "commit()");
		// Commits only the main container's transaction; sessions opened by getAll have their own
		// and are already closed.
		getObjectContainer().commit();
	}

	/**
	 * METHOD FOR DEFRAGMENT DB FILE & REDUCE IT SIZE
	 *
	 */
	public void defragment() {
		Log.v(TAG, "defragment()");

		/**
		 * CREATE DEFRAGMENT CONFIGURATION OBJECT, NOTE DB FILE SHOULD NOT
		 * BE ACTUALLY OPEN
		 */
		DefragmentConfig defConfig = new DefragmentConfig(filesDir + "/" + AppProperties.dbFileName);
		try {
			// Without forcing, an existing backup file from an earlier run would make defrag fail;
			// an IOException is only printed, so the caller is not told.
			defConfig.forceBackupDelete(true);
			Defragment.defrag(defConfig);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * OPENS THE DB AGAIN
	 */
	public void openCoonnection() {
		Log.v(TAG, "openCoonnection()");
		initDb();
	}

	/**
	 * Leaves the field pointing at the closed container, and only Db4oUnexpectedException from
	 * close is caught.
	 */
	public void closeConnection() {
		Log.v(TAG, "closeConnection()");
		if (getObjectContainer() != null) {
			try {
				getObjectContainer().close();
			} catch (Db4oUnexpectedException e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	public String toString() {
		return "Db4oController ["
				+ (TAG != null ? "TAG=" + TAG + ", " : "")
				+ (objectContainer != null ? "objectContainer="
						+ objectContainer + ", " : "")
				+ (queruResult != null ? "queruResult=" + queruResult + ", "
				: "")
				+ (configDb != null ? "configDb=" + configDb + ", " : "")
				+ (filesDir != null ? "filesDir=" + filesDir + ", " : "")
				+ (dbLocation != null ? "dbLocation=" + dbLocation : "") + "]";
	}
}
