package com.rennero.raymedi.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.Globals;

/**
 * Messages of the ApplicationResources bundle
 * (classpath /com/rennero/raymedi/webreporter/resources/ApplicationResources.properties).
 * <p>
 * The messages of a language are, in order of precedence: the local resource file downloaded for it
 * by {@link I18NUtil#updateLocalResource(String)} ({@link #getLocalResourceFile(String)}), the
 * classpath file ApplicationResources_&lt;lang&gt;.properties, the base bundle. A key found nowhere is
 * returned as it is (report titles and column names are passed through here as keys).
 * Files are read as UTF-8. Loaded languages are cached until {@link #clearCache()}.
 */
public final class Lang {

	private static final Logger logger = Logger.getLogger(Lang.class.getName());

	public static final String BUNDLE_PATH = "/com/rennero/raymedi/webreporter/resources/";

	public static final String BUNDLE_NAME = "ApplicationResources";

	public static final String DEFAULT_LANG = "EN";

	/** system property naming the directory of the local (downloaded) resource files */
	public static final String LOCAL_RESOURCE_DIR_PROPERTY = "raymedi.i18n.dir";

	/**
	 * Two threads that miss the same language at once may both load it. Either result is kept, and
	 * both are built from the same files.
	 */
	private static final Map<String, Properties> cache = new ConcurrentHashMap<String, Properties>();

	private Lang() {
	}

	/**
	 * Message of the key in the language of the current user.
	 *
	 * @param pKey - message key
	 * @return the message, the key itself when there is none
	 */
	public static String get(String pKey) {
		return get(getUserLangPreference(), pKey);
	}

	/**
	 * Message of the key in the given language.
	 *
	 * @param pLangCode - language code (EN, TA, ...)
	 * @param pKey - message key
	 * @return the message, the key itself when there is none
	 */
	public static String get(String pLangCode, String pKey) {
		// A null key gives an empty string, not the key.
		if (pKey == null) {
			return "";
		}
		// The code is normalized before the cache lookup, so "ta" and " TA " share one entry, and
		// a code that fails the check falls back to EN.
		String message = getMessages(normalizeLangCode(pLangCode)).getProperty(pKey);
		return message == null ? pKey : message;
	}

	/**
	 * Message of the key in the language of the current user, with {0}, {1}, ... replaced by the
	 * arguments.
	 *
	 * @param pKey - message key
	 * @param pArgs - arguments
	 * @return the message
	 */
	public static String getWithArgs(String pKey, Object... pArgs) {
		String message = get(pKey);
		if (pArgs != null) {
			for (int i = 0; i < pArgs.length; i++) {
				// This is a literal text replacement, not MessageFormat, so quotes and forms like
				// {0,number} are not interpreted. Example: "Page {0} of {1}" with 2 and 5 gives
				// "Page 2 of 5". A null argument becomes "null", and extra arguments are ignored.
				message = message.replace("{" + i + "}", String.valueOf(pArgs[i]));
			}
		}
		return message;
	}

	/**
	 * Language code of the current user: the language of the Struts locale of the session of the
	 * current request (CurrentThreadUtil), upper case; EN when there is no request or locale.
	 *
	 * @return the language code
	 */
	public static String getUserLangPreference() {
		try {
			HttpServletRequest request = CurrentThreadUtil.getHttpServletRequest();
			if (request != null) {
				// Passing false means asking for the language never creates a session.
				HttpSession session = request.getSession(false);
				if (session != null) {
					Object locale = session.getAttribute(Globals.LOCALE_KEY);
					if (locale instanceof Locale) {
						// Locale languages are lower case, so "ta" becomes "TA".
						return normalizeLangCode(((Locale) locale).getLanguage());
					}
				}
			}
		} catch (IllegalStateException e) {
			// request already finished
			logger.log(Level.FINE, "no session for the language preference", e);
		}
		return DEFAULT_LANG;
	}

	/**
	 * Forget the loaded messages; they are read again on next use.
	 */
	public static void clearCache() {
		cache.clear();
		logger.log(Level.INFO, "Language resource cache cleared");
	}

	/**
	 * Directory of the local resource files: the system property raymedi.i18n.dir, else
	 * &lt;app_home&gt;/WEB-INF/i18n, else ./i18n.
	 *
	 * @return the directory (may not exist yet)
	 */
	public static File getLocalResourceDir() {
		String dir = System.getProperty(LOCAL_RESOURCE_DIR_PROPERTY);
		if (dir != null && dir.trim().length() > 0) {
			return new File(dir.trim());
		}
		String appHome = SetupConfig.app_home;
		if (appHome != null && appHome.trim().length() > 0) {
			return new File(new File(appHome.trim(), "WEB-INF"), "i18n");
		}
		return new File("i18n");
	}

	/**
	 * Local resource file of a language: &lt;dir&gt;/ApplicationResources_&lt;LANG&gt;.properties.
	 *
	 * @param pLangCode - language code
	 * @return the file (may not exist)
	 */
	public static File getLocalResourceFile(String pLangCode) {
		return new File(getLocalResourceDir(), BUNDLE_NAME + "_" + normalizeLangCode(pLangCode) + ".properties");
	}

	/**
	 * Upper-case language code; EN for an empty one or one with characters other than letters,
	 * digits, '_' and '-' (the code ends up in file names and SQL).
	 */
	static String normalizeLangCode(String pLangCode) {
		if (pLangCode == null) {
			return DEFAULT_LANG;
		}
		String code = pLangCode.trim().toUpperCase(Locale.ENGLISH);
		// Codes are capped at 10 characters. "en-us" becomes "EN-US", while "../x" or "" becomes
		// EN.
		if (code.length() == 0 || code.length() > 10 || !code.matches("[A-Z0-9_-]+")) {
			return DEFAULT_LANG;
		}
		return code;
	}

	private static Properties getMessages(String pLangCode) {
		Properties messages = cache.get(pLangCode);
		if (messages == null) {
			messages = loadMessages(pLangCode);
			// The result is cached even when no file was found. A local file downloaded later is
			// not seen until clearCache().
			cache.put(pLangCode, messages);
		}
		return messages;
	}

	private static Properties loadMessages(String pLangCode) {
		Properties messages = new Properties();
		// Each load overwrites keys already present, so this order sets precedence: base bundle,
		// then the classpath language file, then the local file.
		loadClasspath(messages, BUNDLE_PATH + BUNDLE_NAME + ".properties");
		if (!DEFAULT_LANG.equals(pLangCode)) {
			// The classpath file name uses the lower-case code
			// (ApplicationResources_ta.properties), while the local file uses the upper-case one.
			loadClasspath(messages, BUNDLE_PATH + BUNDLE_NAME + "_" + pLangCode.toLowerCase(Locale.ENGLISH) + ".properties");
		}
		File localFile = getLocalResourceFile(pLangCode);
		if (localFile.isFile()) {
			InputStream in = null;
			try {
				in = new FileInputStream(localFile);
				load(messages, in);
			} catch (IOException e) {
				logger.log(Level.WARNING, "Could not read local resource " + localFile, e);
			} finally {
				closeQuietly(in);
			}
		}
		return messages;
	}

	private static void loadClasspath(Properties pMessages, String pPath) {
		InputStream in = Lang.class.getResourceAsStream(pPath);
		// A missing classpath file is skipped without a log entry.
		if (in == null) {
			return;
		}
		try {
			load(pMessages, in);
		} catch (IOException e) {
			logger.log(Level.WARNING, "Could not read resource " + pPath, e);
		} finally {
			closeQuietly(in);
		}
	}

	private static void load(Properties pMessages, InputStream pIn) throws IOException {
		// The reader is needed because Properties.load(InputStream) would decode the bytes as
		// ISO-8859-1.
		pMessages.load(new InputStreamReader(pIn, StandardCharsets.UTF_8));
	}

	private static void closeQuietly(InputStream pIn) {
		if (pIn != null) {
			try {
				pIn.close();
			} catch (IOException e) {
				logger.log(Level.FINE, "close failed", e);
			}
		}
	}
}
