/*
 * Loads the properties file once, on the first lookup, and serves every later lookup from the same
 * static Properties. The synchronized method keeps concurrent first calls from loading it twice.
 */
package com.siemens.mindsphere.sdk.core;

import com.siemens.mindsphere.sdk.core.constants.Constants;
import com.siemens.mindsphere.sdk.core.constants.ErrorConstants;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the SDK settings from the properties file named by {@link Constants#PROPERTY_FILE}, the
 * first one found on the classpath.
 */
public class PropertyUtil {

	private static final Logger LOGGER = LoggerFactory.getLogger(PropertyUtil.class);

	/**
	 * Null until the first lookup; after that it is never reloaded, even when loading failed.
	 */
	private static Properties properties;

	private PropertyUtil() {
	}

	/**
	 * Returns the value of a setting.
	 * 
	 * @param key
	 *            the name of the setting
	 * @return the value, or null when the file or the setting is missing
	 */
	public static synchronized String getProperty(String key) {
		if (properties == null) {
			properties = new Properties();
			// Class.getResourceAsStream resolves the name relative to this class's package unless
			// it starts with a slash.
			try (InputStream stream = PropertyUtil.class.getResourceAsStream(Constants.PROPERTY_FILE)) {
				// A missing file is logged once and leaves the properties empty, so every lookup
				// returns null from then on.
				if (stream == null) {
					LOGGER.error(ErrorConstants.FILE_NOT_FOUND);
				} else {
					properties.load(stream);
				}
			} catch (IOException e) {
				// A read error keeps whatever keys were loaded before it.
				LOGGER.error(ErrorConstants.PROPERTY_FILE_READING_ERROR, e);
			}
		}
		return properties.getProperty(key);
	}
}
