package com.talbeza.netad;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * Container class. Insert any parameter you like. It is a Hashtable so it
 * provides a value for a key. This class has singleton-like behavior and its
 * contents are saved to a file.
 */
public class Config extends Hashtable {
	/**
	 * Created once and reused.
	 */
	private static Config instance = null;

	private Config() {
		super();
	}

	/**
	 * The state file path
	 */
	public static String storagePath = null;

	public static Config getInstance() {
		synchronized (Config.class) {
			if (instance != null) {
				return instance;
			} else {
				if (storagePath == null) {
				    // Default used when setStoragePath was not called before the first
				    // getInstance.
				    storagePath = "/data/data/com.talbeza.android.sh_bleach/adconfig.plist";
				}

				Config config = loadFromFile();

				// An unreadable file is deleted and replaced by an empty Config.
				if (config == null) {
					File file = new File(storagePath);
					file.delete();
					instance = new Config();
				} else {
					instance = config;
				}
				return instance;
			}
		}
	}

	/**
	 * Takes effect only while storagePath is still null, so it must run before the first
	 * getInstance.
	 */
	public static boolean setStoragePath(String path) {
		synchronized (Config.class) {
			if (storagePath != null) {
				return false;
			}

			storagePath = path;
		}
		return true;
	}

	private static Config loadFromFile() {
		ObjectInputStream input = null;
		InputStream is = null;
		
		Config config = null;

		try {
			is = new FileInputStream(storagePath);
			input = new ObjectInputStream(is);

			config = (Config) input.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
                    e.printStackTrace();
                    // A close failure discards the loaded config, so getInstance deletes the file.
                    config = null;
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
                    e.printStackTrace();
                    config = null;
				}
			}
		}
		return config;
	}

	private boolean saveToFile() throws IOException {
		synchronized (Config.class) {
			ObjectOutputStream output = null;
			OutputStream os = null;
			boolean result = true;
			try {
				os = new FileOutputStream(storagePath);
				output = new ObjectOutputStream(os);

				output.writeObject(this);
			} finally {
				if (output != null) {
					try {
						output.close();
					} catch (IOException e) {
                        e.printStackTrace();
						result = false;
					}
				}
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
					    e.printStackTrace();
						result = false;
					}
				}
			}
			return result;
		}
    }

	/**
	 * Sets relation between the key and the value into this Config instance. If
	 * either of them is null, no operation is done and false is returned. <br>
	 * Any former value for the same key is removed and replaced by the new
	 * value. <br>
	 * 
	 * @return boolean whether setting was successful or not
	 */
	public final boolean setEntry(String key, Object value) {
		boolean result = false;
		do {
			if (key == null) {
				break;
			}

			if (value == null) {
				break;
			}

			// Every call rewrites the whole table to the file, so values must be serializable. A
			// failed save is only logged; true means stored in memory.
			this.put(key, value);

			try {
				saveToFile();
			} catch (FileNotFoundException e) {
                e.printStackTrace();
			} catch (IOException e) {
                e.printStackTrace();
			}

			result = true;
		} while (false);

		return result;
	}

	/**
	 * Gets value associated with the key from this Config instance. If key is
	 * not found, null is returned. <br>
	 */
	public final Object getEntry(String key) {
		Object result = null;
		try {
			// Hashtable.get throws on a null key; that is caught so a null key returns null.
			result = this.get(key);
		} catch (NullPointerException e) {

		}
		return (result == null) ? null : result;
	}
}
