/*
 * Keeps a Properties set loaded from a file, lets callers add or remove entries for named
 * databases, and writes the set back to a file. Keys for any database other than "default" are
 * prefixed with its name and a dot, and additions never overwrite an existing key.
 */
package com.rennero.raymedi.common.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class DbConfigUtil  {

    private Properties properties =  new Properties();
    private String dbNames[];
    private java.util.Date lastUpdated = new java.util.Date();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    /**
     * Marks the setup as standalone through a shared static flag and splits the comma list of
     * database names used by addToAllProperty; with a null list, dbNames stays null.
     */
    public DbConfigUtil(String configFile,String mappingDBInfo) {
            SetupConfig.connection_standalone = true;
            if(mappingDBInfo != null){
                dbNames = mappingDBInfo.split(",");
            }
            dateFormat.format(new java.util.Date());
    }

    

    public void loadDBConfigProperties(String fileName) throws Exception{
        properties.load(new FileInputStream(fileName));
    }

    public String getDbConfigProperty(String key){
        return properties.getProperty(key);
    }
    /**
     * Adds the key once per listed database; for example, the names "default,hr" with key url give
     * url and hr.url.
     */
    public void addToAllProperty(String key,String value)throws Exception {
        for(int i=0;i<dbNames.length;i++){
            addProperty(dbNames[i], key, value);
        }
    }

    public void addProperty(String dbName,String key,String value) throws Exception{
        if(!"default".equalsIgnoreCase(dbName)){
            key = dbName+"."+key;
        }
        addProperty(key, value);
    }


    public void addProperty(String key,String value) throws Exception{
        if(properties.getProperty(key)==null){
            properties.setProperty(key, value);
        }
    }

    public void removeProperty(String dbName,String key) throws Exception{
        if(!"default".equalsIgnoreCase(dbName)){
            key = dbName+"."+key;
        }
        removeProperty(key);
    }


    public void removeProperty(String key) throws Exception{
        properties.remove(key);
    }

    public void saveProperty(String fileName)throws Exception {
        // The header carries lastUpdated, which is the time this object was created.
        properties.store(new FileOutputStream(fileName), "Ini File is Updated on "+lastUpdated);
    }

    /**
     * The value is compared ignoring case, and a missing key gives false.
     */
    public boolean isPropExists(String key,String value) throws Exception{
        String property = properties.getProperty(key);
        return property != null && value.equalsIgnoreCase(property)?true:false;
    }
}
