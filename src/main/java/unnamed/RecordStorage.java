/*
 * Keeps string key/value pairs in an RMS record store, with a static Hashtable as the in-memory
 * copy. Each record is stored as name:key:value, where name is the store name given to open. open
 * loads every record into the table; put writes to both table and store; get and getInt read only
 * the table. The table is shared by all instances and replaced by each constructor, and open must
 * come before put.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStorage
{
  private static Hashtable cache;
  private RecordStore recordStore;
  private boolean opened = false;
  private String recordName;
  
  /**
   * Each new instance replaces the shared table, dropping whatever an earlier open loaded.
   */
  public RecordStorage() {
	cache = new Hashtable();
  }
  
  public final void open(String fileName) throws RecordStoreFullException, RecordStoreNotFoundException, RecordStoreException {
	// A second open while already open does nothing, even with another name.
	if (opened) {
	  return;
	}
	
	recordName = fileName;
	recordStore = RecordStore.openRecordStore(fileName, true);
	opened = true;
	// close drops the static cache, so opening again makes a new one.
	if (cache == null) {
	  cache = new Hashtable();
	}
	
	RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, true);
	
	while (enumeration.hasNextElement()) {
	  int id = enumeration.nextRecordId();
	  byte[] record = recordStore.getRecord(id);
	  parseRecord(new String(record));
	}
	enumeration.destroy();
  }
  
  /**
   * The key lies between the first two colons, and the value is all the rest, so values may hold
   * colons: "s:k:a:b" gives key "k", value "a:b". A record with nothing before the first colon, or
   * with no second colon, throws and stops open. A repeated key keeps the last value read.
   */
  private String parseRecord(String s) throws RecordStoreNotFoundException {
	String key = null;
	String value = null;
	
	int first = s.indexOf(":");
	int second = s.indexOf(":", first + 1);
	
	if ((first > 0) && (second > first)) {
	  key = s.substring(first + 1, second);
	  value = s.substring(second + 1, s.length());
	  cache.put(key, value);
	} else {
	  throw new RecordStoreNotFoundException("Error record item:" + s);
	}
	return key;
  }
  
  public final void close() {
	if (opened) {
	  try {
		recordStore.closeRecordStore();
		recordStore = null;
		opened = false;
		if (cache != null) {
		  cache.clear();
		}
		// The static cache is dropped, so get and getInt fail until the store is opened again or a
		// new instance is constructed; getInt then falls back to its default.
		cache = null;
		System.gc();
	  } catch (Exception e) {
		e.printStackTrace();
	  }
	}
  }
  
  private void addRecord(String key, String value) throws RecordStoreNotOpenException, RecordStoreFullException, RecordStoreException
  {
	String s = recordName + ":" + key + ":" + value;
	recordStore.addRecord(s.getBytes(), 0, s.getBytes().length);
	cache.put(key, value);
  }
  
  /**
   * A known key is updated in the table, and then the first record with a matching key is
   * rewritten. A new key is appended as a new record.
   */
  public final void put(String key, String value) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreFullException, RecordStoreException {
	if (cache.containsKey(key)) {
	  cache.put(key, value);
	  byte[] recordData = null;
	  RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, true);
	  
	  while (enumeration.hasNextElement()) {
		int id = enumeration.nextRecordId();
		recordData = recordStore.getRecord(id);
		String k = parseKey(new String(recordData));
		if (key.equals(k)) {
		  String s = recordName + ":" + key + ":" + value;
		  byte[] b = s.getBytes();
		  recordStore.setRecord(id, b, 0, b.length);
		  break;
		}
	  }
	  enumeration.destroy();
	} else {
	  addRecord(key, value);
	}
  }
  
  /**
   * Gives null for a missing key, and also when the table is null after close, since the exception
   * is caught.
   */
  public static String get(String key) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException
  {
	String value = null;
	try
	{
	  value = (String)cache.get(key);
	} catch (Exception e) {
	  e.printStackTrace();
	}
	return value;
  }
  
  /**
   * Falls back to defaultValue when the key is missing, the value isn't a number, or the table is
   * null after close.
   */
  public static int getInt(String key, int defaultValue) {
	int result = 0;
	try {
	  if (cache.get(key) == null) {
		result = defaultValue;
	  } else {
		result = Integer.parseInt((String)cache.get(key));
	  }
	}
	catch (Exception e) {
	  result = defaultValue;
	}
	return result;
  }
  
  /**
   * Same parsing rules as parseRecord, returning only the key.
   */
  private static String parseKey(String s) throws RecordStoreNotFoundException {
	String key = null;
	int first = s.indexOf(":");
	int second = s.indexOf(":", first + 1);
	
	if ((first > 0) && (second > first)) {
	  key = s.substring(first + 1, second);
	} else {
	  throw new RecordStoreNotFoundException("Error record item:" + s);
	}
	return key;
  }
}
