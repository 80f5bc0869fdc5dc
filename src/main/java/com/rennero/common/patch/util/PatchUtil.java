/*
 * Static helpers for patching: probing a local port, deleting files, moving files into an archive
 * directory and renaming a directory. Failures of the file operations are logged or ignored rather
 * than thrown.
 */
package com.rennero.common.patch.util;

import java.io.File;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PatchUtil {

    private static final String fileSeparator = System.getProperty("file.separator");
    
    private static final Logger logger = Logger.getLogger("PatchUtil.class");
    
    public static boolean isPortExists(int port) {
    	try {
			// A successful TCP connect to localhost means something is listening; a refused
			// connection or an out-of-range port ends in the catch and gives false.
			Socket s = new Socket("localhost", port);
			s.close();
			return true;
		} catch (Exception e) {
		}
    	return false;
    }
    
    public static void deleteFileIfExists(String fileToDelete) {
        File file = new File(fileToDelete);
        if (file.exists()) {
            // The result of delete is ignored, so a file that cannot be removed stays without any
            // notice.
            file.delete();
        }
        
    }

    public static void deleteFileIfExists(String[] fileToDelete) {
        for (String fileToDeletePath  : fileToDelete) {
            File file = new File(fileToDeletePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }
    
    
   
    public static void moveToArchiveFolder(String archiveFolderPath, String oldFiles) {
        moveToArchiveFolder(archiveFolderPath, new String[]{oldFiles});
    }
    
    public static void moveToArchiveFolder(String archiveFolderPath, String[] oldFilesList) {
        File newbaseDir=new File(archiveFolderPath);
        // The archive directory is checked and created at most once, and only after the first
        // existing source file, so no empty archive directory appears when nothing is moved.
        boolean isCreateNewDirStatusPrinted = false;
        for(String fileName : oldFilesList) {
            File oldFile=new File(fileName);
            if(oldFile.exists()){
                
                if(!isCreateNewDirStatusPrinted){
                    if(!newbaseDir.exists()){
                        boolean createNewDir = newbaseDir.mkdirs();
                        logger.log(Level.INFO, "Archive Directory creation status:: "+ createNewDir);
                    }
                    isCreateNewDirStatusPrinted = true;
                }
                // Only the file name is kept: moving /data/app.jar into archive folder old gives
                // old's absolute path plus the separator plus app.jar, so two sources with the
                // same name target the same file.
                File newFile = new File(newbaseDir.getAbsolutePath() + fileSeparator + oldFile.getName());
                boolean renamedStatus = oldFile.renameTo(newFile);
                logger.log(Level.INFO, renamedStatus + " is the result of moving " + fileName + " to " + newFile.getAbsolutePath() );
                if (!renamedStatus) {
                    logger.log(Level.INFO, "ERROR:  problem in moving the file " + oldFile.getAbsolutePath()  );
                }
            } else {
                logger.log(Level.INFO,  fileName + " does not exist. Hence not moving it to old dir ");
            }
        }
    }
    
        
    public static void renameDirIfExists(String oldFilePath, String oldFileRenameToPath) {
        File oldFile = new File(oldFilePath);
        if(oldFile.exists()) {
            // The rename result is only logged, and nothing happens when the source path does not
            // exist.
            boolean renamedStatus = oldFile.renameTo(new File(oldFileRenameToPath));
            logger.log(Level.INFO,  "ExampleERPAdapter renamed to old_erp status:: " + renamedStatus);
        }
            
    }
}
