/*
 * Keeps a process-wide settings map that is saved by Java serialization to
 * StaticConfig.configPath. getInstance loads the saved map once, using double-checked locking on
 * the class object with a volatile field. It falls back to an empty map when loading fails and
 * then stores IsSmartPhone as true. The typed getters return the stored value, or the default when
 * the key is absent. save writes the whole map, and clear empties it and deletes the file; both
 * hold the same class lock as loading.
 */
package com.talbeza.android.ibunko;

import com.talbeza.android.nfbookreader.StaticConfig;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

public class Config extends Hashtable<Object, Object> {
	/**
	 * A saved file is read back only while this value matches the one it was written with.
	 */
	private static final long serialVersionUID = 1;

	private static volatile Config instance = null;

	public float getFloat(String key, Float defaultValue)
	{
		return (Float)getObject(key, defaultValue);
	}

	public Integer getInteger(String key, Integer defaultValue)
	{
		return (Integer)getObject(key, defaultValue);
	}

	/**
	 * Hashtable.get throws NullPointerException for a null key, and that is caught so a null key
	 * yields the default.
	 */
	public Object getObject(String key, Object defaultValue)
	{
		Object value = defaultValue;

		try {
			value = get(key);
			if (value == null) {
				value = defaultValue;
			}
		} catch (NullPointerException exception) {
		}

		return value;
	}

	public String getString(String key, String defaultValue)
	{
		return (String)getObject(key, defaultValue);
	}

	/**
	 * The result is unboxed, so the caller needs a non-null default or a stored Boolean under the
	 * key.
	 */
	public boolean getBoolean(String key, Boolean defaultValue)
	{
		return (Boolean)getObject(key, defaultValue);
	}

	/**
	 * Write errors propagate as IOException; false is returned only when closing one of the
	 * streams fails.
	 */
	public boolean save() throws IOException
	{
		boolean ret = true;
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		synchronized (Config.class) {
			try {
				fos = new FileOutputStream(StaticConfig.configPath);
				oos = new ObjectOutputStream(fos);
				oos.writeObject(this);
				oos.flush();
			} finally {
				if (oos != null) {
					try {
						oos.close();
					} catch (IOException e1) {
						e1.printStackTrace();
						ret = false;
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e1) {
						e1.printStackTrace();
						ret = false;
					}
				}
			}
		}
		return ret;
	}

	public boolean putValue(String key, Object value) // returns true if the value was stored
	{
		boolean changed = false;
		// The check compares references, so an equal but distinct object is still put and reported
		// as changed. A null key or null value stores nothing.
		if (key != null && value != null && getObject(key, null) != value) {
			put(key, value);
			changed = true;
		}
		return changed;
	}

	private Config() {
	}

	public static Config getInstance()
	{
		// The first check skips the lock once the instance exists; the second check inside the
		// lock stops two threads from both loading.
		if (instance == null) {
			synchronized (Config.class) {
				if (instance == null) {
					instance = Config.loadFromFile();
					if (instance == null) {
                        String configDir = StaticConfig.configPath;

                        instance = new Config();
                    }
                    boolean val = true;
                    // Leaves the key holding true after every first load, whatever value was
                    // saved.
                    instance.putValue("IsSmartPhone", val);
				}
			}
		}

		return instance;
	}

	/**
	 * ファイルから情報を読み込む。読み込めなければnullを返す。
	 */
	private static Config loadFromFile() {
		Config config = null;
		InputStream inputStream = null;
		InputStream inputStream2 = null;
		ObjectInputStream objectInputStream = null;

		try {
			inputStream = new FileInputStream(StaticConfig.configPath);
			inputStream2 = new BufferedInputStream(inputStream);
			objectInputStream = new ObjectInputStream(inputStream2);
			// Any failure, whether a missing file, corrupt data or a different class, yields null,
			// and a failed close also discards the loaded map.
			config = (Config)objectInputStream.readObject();
		} catch (Exception ex) {
			config = null;
		} finally {
			try {
				if (objectInputStream != null) {
					objectInputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				config = null;
			}
			try {
				if (inputStream2 != null) {
					inputStream2.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				config = null;
			}
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				config = null;
			}
		}
		return config;
	}

	@Override
	public void clear()
	{
		// The map and the file are cleared together, so a later load from disk finds no saved
		// values.
		synchronized (Config.class) {
			super.clear();
			File configFile = new File(StaticConfig.configPath);
			configFile.delete();
		}
	}
}
