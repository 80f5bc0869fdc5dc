/*
 * Writes, for each GWT module folder, one text file per user agent that lists that agent's cache
 * HTML file and its deferred JS files. main takes a source folder, a base folder, a module count N
 * and N module folder names. It stores the base folder in the static baseDir, so moduleWise
 * depends on main having set it first. For each module, getAgentDetails maps each user agent to a
 * permutation name read from the symbol maps. moduleWise then builds each list and passes it to
 * writeToFile.
 */
package com.rennero.raymedi.common.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes, per GWT module and user agent, the list of cache and deferred js files.
 * 
 */

public class GWTUserAgentFilesListGenerator {

	// define and initialize loggers
	private static Logger logger = Logger.getLogger("GWTUserAgentFilesListGenerator.class");
	/**
	 * Shared by every moduleWise call; if it is unset, paths start with the text "null".
	 */
	private static String baseDir=null;
	private static HashMap<String, ArrayList<String>> moduleUrls = new HashMap<String, ArrayList<String>>();
	private static String lineSeprator = System.getProperty("line.separator");

	public static void main(String [] args){
		try{
			String sourceDir=args[0];
			baseDir=args[1];
			int multiModules=Integer.parseInt(args[2]);

			// Arguments "src base 2 a b" give i = 3 and 4, so modules "a" and "b" are processed; a
			// count larger than the names supplied throws and is logged.
			for(int i=3;i<multiModules+3;i++){
				moduleWise(sourceDir, args[i]);
			}
		}catch (Exception e) {
			logger.log(Level.SEVERE,"parsing GWT files :: ",e);
		}

	}

	public static void moduleWise(String sourceDir,String apDir) throws IOException{
		// The map is keyed by user agent, so if two symbol maps share an agent, the one listed
		// later replaces the earlier.
		HashMap<String, String> hMap = getAgentDetails(sourceDir+File.separator+apDir);
		/*
		 * For files list map with user agents
		 */
		Iterator<Map.Entry<String, String>> itr = hMap.entrySet().iterator();
		while(itr.hasNext()){
			Map.Entry<String,String> pairs = itr.next();
			String key = pairs.getKey();
			String values = pairs.getValue();

			/*
			 * Read deferred js files list
			 */
			File asyncDir = new File(baseDir+File.separator+apDir+File.separator+"deferredjs"+File.separator+values);
			File [] files = asyncDir.listFiles();
			ArrayList<String> list=moduleUrls.get(key);
			if(list==null){
				list=new ArrayList<String>();
			}
			// Paths use "/" and are relative to the base folder; the cache HTML entry always comes
			// first, even when there is no deferred folder.
			list.add(apDir+"/"+values+".cache.html");
			if(files!=null){
				for(int i=0;i<files.length;i++){
					String name=files[i].getName();
					list.add(apDir+"/deferredjs/"+values+"/"+name);
				}
			}
			// Agent "safari" in module "a" writes to base/a/gwt_safari.txt.
			String outputFilePath=baseDir+File.separator+apDir+File.separator+"gwt_"+key+".txt";



			/*
			 * After list is ready write it to file
			 */
			try{
				writeToFile(outputFilePath,list);
			}catch(IOException ioEx){
				logger.log(Level.SEVERE,"unable to read :: "+outputFilePath);
			}
		}
	}

	public static void writeToFile(String outputFilePath,ArrayList<String> list) throws IOException{

		File file= new File(outputFilePath);
		// The parent folder is the path with the file name removed, so "/b/a/gwt_x.txt" gives
		// "/b/a/", which is created if absent.
		File base=new File(outputFilePath.replace(file.getName(), ""));
		if(!base.exists()){
			base.mkdirs();
		}

		FileOutputStream fos=new FileOutputStream(file);
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(fos));
		StringBuilder builder = new StringBuilder();

		for(int i=0;i<list.size();i++){
			// Each entry is followed by the platform line separator, including the last one.
			builder.append(list.get(i)+lineSeprator);
		}
		out.write(builder.toString());
		out.close();
	}



	public static HashMap<String, String> getAgentDetails(String appDir) throws IOException {
		File dir = new File(appDir+File.separator+"symbolMaps");
		File [] listFiles= dir.listFiles();
		HashMap<String, String> hMap = new HashMap<String, String>();
		if(listFiles!=null){
			for(int i=0;i<listFiles.length;i++){
				File f = listFiles[i];
				BufferedReader br = new BufferedReader(new FileReader(f));
				String line = br.readLine();
				// As in the prefetch generator, the second line holds the user agent, and text
				// after "user.agent" has colons, quotes and braces removed.
				line=br.readLine();
				String UserAgent=line.split("user.agent")[1].replaceAll("[:\'\\}]", "").trim();
				// The value is the symbol map file name before its first dot.
				String moduleName=listFiles[i].getName().split("\\.")[0].trim();
				br.close();
				hMap.put(UserAgent, moduleName);
			}
		}
		return hMap;
	}
}
