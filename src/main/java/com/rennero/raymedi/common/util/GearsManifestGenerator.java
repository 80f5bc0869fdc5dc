/*
 * Builds offline-manifest JSON files by merging hand-written entries from a properties file with
 * the entries of GWT module manifests. Arguments come in groups: an output file, a property file,
 * a count M, then M manifest paths. Each group yields one output. The property file supplies
 * removal keywords, one replacement pair, explicit url entries and an optional redirect URL. Each
 * module manifest's entries are then dropped if they match a removal keyword. Otherwise their
 * values are rewritten by getUrl and prefixed with the module name, and some are flagged
 * ignoreQuery, before being appended. The process exits with 0 on success and with 1 on any
 * exception.
 */
package com.rennero.raymedi.common.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Generates an offline manifest file from a properties file and GWT module manifests.
 * 
 */
public class GearsManifestGenerator {

	// define and initialize loggers
	private static Logger logger = Logger.getLogger("GearsManifestGenerator.class"); 

	public static void main(String[] args) {
		String lineSeprator = System.getProperty("line.separator");
		if (args.length < 3) {
			logger.log(Level.INFO, "******* Invalid no of parameters, min. " + 3 + " parameters need to be passed ******** ");
			return;
		}
		try {
			int index=0;
			// Groups are read until the arguments run out; a trailing incomplete group throws
			// ArrayIndexOutOfBoundsException and exits with 1.
			while(args.length>index){
				// These are recreated for each group, so keywords never carry over to the next
				// output file.
				ArrayList<String> removeKeywordsList = new ArrayList<String>(50);
				HashMap<String, String> replaceKeywordsMap = new HashMap<String, String>(50);

				String outputFile = args[index++];
				String propertyFile = args[index++];
				int manifestCount=Integer.parseInt(args[index++]);	
				String[] manifestFiles=new String[manifestCount];
				for(int i=0;i<manifestCount;i++){
					manifestFiles[i]=args[index++]; 		
				}
				JSONObject rootObject = new JSONObject();
				// Adding the current time to the property path changes the digest input on every
				// run, so identical input still gets a new version string.
				String manifestVersion = DigestUtil.getDigest((propertyFile + String.valueOf(System.currentTimeMillis())), "MD5");
				rootObject.put("betaManifestVersion", 1);
				rootObject.put("version", manifestVersion.toUpperCase());
				rootObject.put("entries", new JSONArray());
				// The array is fetched back from rootObject so that later puts land inside the
				// object that gets written.
				JSONArray entriesArray = (JSONArray) rootObject.get("entries");

				/** parse the properties file. **/
				BufferedReader br = new BufferedReader(new FileReader(propertyFile));
				String line;
				JSONObject jsonObject = null;
				while ((line = br.readLine()) != null) {
					jsonObject = new JSONObject();
					String src = null;
					String url = null;
					String redirect = null;
					String ignoreQuery = null;

					String[] lineStr = line.split(";");
					if (lineStr[0].startsWith("rm_keyword")) {
						// "rm_keyword=a;b" splits into keywords "a" and "b"; text after a second
						// "=" is dropped.
						String[] strings = line.split("=")[1].split(";");
						for (int i = 0; i < strings.length; i++) {
							removeKeywordsList.add(strings[i]);
						}
						continue;
					} else if (lineStr[0].startsWith("rp_keyword")) {
						// "rp_keyword=old;new" maps "old" to "new"; only the first two parts are
						// used and the loop stores the same pair each time.
						String[] strings = line.split("=")[1].split(";");
						for (int i = 0; i < 2; i++) {
							replaceKeywordsMap.put(strings[0], strings[1].trim());
						}
						continue;
					} else if (lineStr[0].startsWith("url=")) {
						// "url=index.html;src=main.html;ignoreQuery=yes" yields url "index.html",
						// src "main.html" and ignoreQuery true, whatever value ignoreQuery was
						// given.
						for (int i = 0; i < lineStr.length; i++) {
							String str = lineStr[i];
							if (str.indexOf("url=") >= 0) {
								url = str.substring(str.indexOf('=') + 1).trim();
								continue;
							} else if (str.indexOf("src=") >= 0) {
								src = str.substring(str.indexOf('=') + 1);
								continue;
							} else if (str.indexOf("redirect=") >= 0) {
								redirect = str.substring(str.indexOf('=') + 1);
								continue;
							} else if (str.indexOf("ignoreQuery=") >= 0) {
								ignoreQuery = "true";
								continue;
							}
						}
						jsonObject.put("url", url);
						if (src != null) {
							jsonObject.put("src", src);
						}
						if (redirect != null) {
							jsonObject.put("redirect", redirect);
						}
						if (ignoreQuery != null) {
							jsonObject.put("ignoreQuery", true);
						}
						entriesArray.put(jsonObject);
					} else if (lineStr[0].startsWith("manifest.redirecturl")) {
						String line1 = lineStr[0];
						// "manifest.redirecturl=login.html" sets redirectUrl to "login.html"; any
						// text after a ';' is not used.
						rootObject.put("redirectUrl", line1.substring(line1.indexOf('=') + 1));
						continue;
					} else if (!(lineStr[0].trim().equals("") || lineStr[0].startsWith("#"))) {
						// Any line other than blank lines, "#" comments or the prefixes above
						// aborts the whole run through the catch with exit code 1.
						throw new Exception("Unexpected: line should be start with < url= > or < manifest.redirecturl= > ");
					}
				}
				br.close();



				for (int i = 0; i < manifestFiles.length; i++) {
					StringBuilder builder = new StringBuilder(1000);
					// The module name is the file name after the last '/', with the manifest
					// suffix removed, so ".../app.nocache.manifest" gives "app".
					String name=manifestFiles[i].substring(manifestFiles[i].lastIndexOf('/')+1).replaceAll(".nocache.manifest", "");
					BufferedReader brRead = new BufferedReader(new FileReader(manifestFiles[i]));
					int count = 0;
					String _line;
					while (((_line = brRead.readLine()) != null)) {
						// As in the prefetch generator, the first manifest line is skipped and the
						// rest are parsed as one JSON value.
						if (count > 0) {
							builder.append(_line);
						}
						count++;
					}
					brRead.close();
					JSONTokener tokener = new JSONTokener(builder.toString());
					if (tokener.more()) {
						Object value = tokener.nextValue();
						if (value instanceof JSONObject) {
							JSONObject root = (JSONObject) value;
							JSONArray jsArray = (JSONArray) root.get("entries");
							if (jsArray == null) {
								// A manifest without an entries array is skipped and the next
								// manifest is read.
								continue;
							}
							int iEntriesCount = jsArray.length();
							for (int j = 0; j < iEntriesCount; j++) {
								JSONObject jsonObject2 = (JSONObject) jsArray.get(j);
								boolean enableIgnoreQuery = false;
								Iterator<String> iter = jsonObject2.keys();
								String url = (String) jsonObject2.get("url");
								if (url != null && isUrlInRemoveList(removeKeywordsList, url)) {
									continue;
								}
								while (iter.hasNext()) {
									String key = iter.next();
									// Every value of an entry, not only url, is treated as a
									// string and rewritten.
									String value1 = (String) jsonObject2.get(key);
									// html pages (other than cache.html) and nocache files without a query string ignore the query
									if (((value1.indexOf('?') == -1 && ((value1.indexOf(".html") != -1 && value1.indexOf("cache.html") == -1) || (value1.indexOf("nocache") != -1))))) {
										enableIgnoreQuery = true;
									}
									value1 = getUrl(value1, replaceKeywordsMap);
									// With module "app", the url "abc.cache.html" becomes
									// "app/abc.cache.html" after any keyword replacement.
									jsonObject2.put(key, name+"/"+value1);
								}
								// If enableIgnoreQuery is true then add this keyword to jsonObject2
								if (enableIgnoreQuery) {
									jsonObject2.accumulate("ignoreQuery", true);
								}
								entriesArray.put(jsonObject2);
							}
						}
					}
				}

				/** create output file **/
				FileOutputStream fos = new FileOutputStream(new File(outputFile));
				BufferedWriter out = new BufferedWriter(new OutputStreamWriter(fos));
				// Adding a line break after each "}," and "}]" puts entries on separate lines
				// without changing the JSON.
				out.write(rootObject.toString().replaceAll("},", "}," + lineSeprator).replaceAll("}]", "}]" + lineSeprator));
				out.close();
				

			}}catch (Exception e) {
				logger.log(Level.INFO, "Exception", e);
				System.exit(1);
			}

			System.exit(0);
		}



		/**
		 * @param removeKeywordsList
		 * @param url
		 * @return true if url matches with any of removeKeywordsList
		 */
		public static boolean isUrlInRemoveList(ArrayList<String> removeKeywordsList, String url) {
			// A keyword matches when the trimmed url equals it or contains it, both ignoring case;
			// the first match returns.
			for (int i = 0; i < removeKeywordsList.size(); i++) {
				String keyWords = removeKeywordsList.get(i);
				if (url.trim().equalsIgnoreCase(keyWords.trim()) || url.toLowerCase().trim().indexOf(keyWords.toLowerCase().trim()) != -1) {
					logger.log(Level.INFO, " Removed url :: " + url);
					return true;
				}
			}
			return false;
		}

		/**
		 * @param inputUrl
		 * @param replaceKeywordsMap
		 *            replace in inputUrl all occurrences of the first key of replaceKeywordsMap found in it with its value
		 * @return the replaced url, or inputUrl if no key matches
		 */
		public static String getUrl(String inputUrl, HashMap<String, String> replaceKeywordsMap) {
			String url = inputUrl;
			Iterator i = replaceKeywordsMap.entrySet().iterator();
			// HashMap order is unspecified, so with several keys the one applied is not
			// predictable; at most one key is used.
			for (; i.hasNext();) {
				Map.Entry e = (Map.Entry) i.next();
				String key = (String) e.getKey();
				String replacement = (String) e.getValue();
				if (inputUrl.indexOf(key) != -1) {
					// The key is quoted and matched literally, but '$' and '\' in the replacement
					// keep their regex meaning; key "old" turns "a/old/old.js" into
					// "a/new/new.js".
					url = inputUrl.replaceAll(Pattern.quote(key), replacement);
					logger.log(Level.INFO, "key==" + key + "==val==" + replacement + "=url-input=" + inputUrl + "=url-result=" + url);
					return url;
				}
			}
			return url;
		}
	}
