/*
 * Builds one prefetch JSON file per user agent for each app named in a list file. main reads the
 * names and, for each one, derives three paths: its symbolMaps folder, its manifest and its output
 * folder. generatePrefetchFiles then takes a user agent and a module name from each symbol map
 * file. It filters the app's manifest entries down to that module's ".cache." URLs and writes them
 * under "urls" to prefetch_<agent>.json. The manifest is read and parsed again for every symbol
 * map file.
 */
package com.rennero.raymedi.common.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Generates prefetch files per user agent from GWT symbol maps and manifest files.
 **/
public class GWTPrefetchGenerator {

	private static String lineSeprator = System.getProperty("line.separator");
	private static Logger logger = Logger.getLogger("GWTPrefetchGenerator.class");

	public static void main(String[] args) {

		try {
			List<String> namesList;
			// The four arguments are the list file, then the base folders for symbol maps,
			// manifests and output; fewer than four throws and is caught below.
			String list_filename = args[0];
			String symbolmaps_filename = args[1];
			String manifest_filename = args[2];
			String prefetch_outputfile_destination = args[3];

			namesList = readLines(list_filename);
			int len = namesList.size();
			for (int i = 0; i < len; i++) {
				// On Unix, name "app" with bases "/s", "/m", "/o" gives "/s/app/symbolMaps",
				// "/m/app/app.nocache.manifest" and "/o/app".
				generatePrefetchFiles(namesList.get(i), symbolmaps_filename + File.separator + namesList.get(i) + File.separator + "symbolMaps", manifest_filename + File.separator + namesList.get(i) + File.separator + namesList.get(i) + ".nocache.manifest", prefetch_outputfile_destination + File.separator + namesList.get(i));
			}
		} catch (Exception e) {
			// Any exception, including one from a single app, ends the run for all names still in
			// the list.
			e.printStackTrace();
		}
		return;
	}

	private static void generatePrefetchFiles(String appName, String symbolMapsFolderPath, String manifestFile, String outputFolder) throws Exception {
		JSONObject root;
		BufferedReader br;
		BufferedReader brRead;
		String _line;
		File[] listFiles;

		logger.log(Level.INFO, "1st param :: " + symbolMapsFolderPath);
		logger.log(Level.INFO, "2nd param :: " + manifestFile);
		logger.log(Level.INFO, "3rd param :: " + outputFolder);
		File dir = new File(symbolMapsFolderPath);
		listFiles = dir.listFiles();
		// listFiles returns null when the folder is missing or is not a directory, and then
		// nothing is written for this app.
		if (listFiles == null) {
			return;
		}
		for (int i = 0; i < listFiles.length; i++) {
			// get the UserAgent & module name from symbolMaps file.
			JSONArray jsArry = new JSONArray();
			File f = listFiles[i];
			br = new BufferedReader(new FileReader(f));
			String line = br.readLine();
			// The first line is discarded; the user agent is expected on the second line, and a
			// file with fewer lines gives null and throws.
			line = br.readLine();
			// split takes a regex, so the dot matches any character; "{'user.agent' : 'safari'}"
			// leaves "' : 'safari'}", and stripping colons, quotes and braces gives "safari".
			String UserAgent = line.split("user.agent")[1].replaceAll("[:'\\}]", "").trim();
			// The module name is the file name before its first dot, so "ABC123.symbolMap" gives
			// "ABC123".
			String moduleName = listFiles[i].getName().split("\\.")[0].trim();
			logger.log(Level.INFO, UserAgent + "," + moduleName + "," + f);
			br.close();

			// read manifest file.
			StringBuilder builder = new StringBuilder();
			brRead = new BufferedReader(new FileReader(manifestFile));
			int count = 0;

			while (((_line = brRead.readLine()) != null)) {
				// The first manifest line is skipped and the rest are joined without separators
				// before JSON parsing.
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
					root = (JSONObject) value;
					JSONArray jsArray = (JSONArray) root.get("entries");
					if (jsArray != null) {
						int iEntriesCount = jsArray.length();
						for (int j = 0; j < iEntriesCount; j++) {
							JSONObject jsonObject = (JSONObject) jsArray.get(j);
							jsonObject.keys();
							String url = (String) jsonObject.get("url");
							// An entry is kept only if its url contains both the module name and
							// ".cache."; kept URLs are prefixed with "<appName>/".
							if ((url.indexOf(moduleName) != -1) && (url.indexOf(".cache.") != -1)) {
								jsArry.put(appName + "/" + url);
							}
						}
					}
				}
			}
			JSONObject prefetchObject = new JSONObject();
			prefetchObject.put("urls", jsArry);
			logger.log(Level.INFO, "Generated file :: " + outputFolder + File.separator + UserAgent + ".json");
			// An empty "urls" array is still written when no entry matches or the manifest holds
			// no JSON object.
			FileHandlerUtil.FileWriter(outputFolder + File.separator + "prefetch_" + UserAgent + ".json", new StringBuilder(prefetchObject.toString()));
		}
	}

	// Read lines from file & return those read lines in a list-ArrayList.
	private static List<String> readLines(String filePath) {
		// If reading fails partway, the lines read so far are returned, and an empty list makes
		// main do nothing.
		List<String> return_list = new ArrayList<String>();
		try {
			BufferedReader br = new BufferedReader(new FileReader(filePath));
			String line_data;
			while ((line_data = br.readLine()) != null) {
				return_list.add(line_data);
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return return_list;
	}
}
