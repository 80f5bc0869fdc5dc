/*
 * Wraps a DefaultValueUpdate created on construction. It forwards a config file to the updater
 * only when the file exists and passes a progress monitor straight through.
 */
package com.rennero.common.patch.util;

import com.rennero.raymedi.common.util.DefaultValueUpdate;
import com.rennero.raymedi.common.util.ProgressMonitor;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultValueUpdateManager {

    /**
     * The debug logger.
     */
    private static final Logger logger = Logger.getLogger("PatchManager.class");
    
    
    /**
     * Public and created in the constructor, so callers can reach the wrapped updater directly
     * once loadConfigFile has run.
     */
    public DefaultValueUpdate du = null;
    
    public DefaultValueUpdateManager(){
        du = new DefaultValueUpdate();
    }
    
    
    public void loadConfigFile(String configFilePath) throws Exception {
        File configFile = new File(configFilePath);
        // A missing file is only logged and leaves the updater untouched; exceptions come only
        // from the updater's own load.
        if (configFile.exists()) {
            du.loadConfigFile(configFilePath);
        } else {  
            logger.log(Level.INFO, "loading config file: "+configFilePath +" is skipping because file not found");
        }
    }
    
    public void setProgressMonitor(ProgressMonitor progressMonitor) {
        du.setProgressMonitor(progressMonitor);
    }
    
}
