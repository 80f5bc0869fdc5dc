/*
 * Static helpers for host-level work. They run an external command while two StreamGobbler threads
 * drain its output, and move or copy files, copying and deleting when a rename fails. They also
 * prune directories by extension, age, count or name pattern, zip a directory's files and report
 * disk usage. The rename and safe-copy methods share one lock, so those operations run one at a
 * time. Directory pruning relies on dirListByDescendingDate for its newest-first order, and the
 * keep-count rule depends on that order.
 */
package com.rennero.raymedi.common.util;

import com.rennero.common.fw.io.util.CommArchiveXmlGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class SystemUtil {
    private static Logger logger = Logger.getLogger("SystemUtil.class");

    /**
     * Separator placed between parentDirName and each file name in compressFile entries.
     */
    private static String fileSeparator = System.getProperty("file.separator");

    private SystemUtil() {
    }

    /**
     * Runs the command through executeCommand and returns standard output. When the error text is
     * non-null and not the literal string null, a marked block with that text follows. A non-zero
     * exit code is not reported here beyond what executeCommand logs.
     */
    public static String execute(String[] cmdArray, File dir) throws Exception {
        String[] result = executeCommand(cmdArray, dir);
        String output = result[0];

        String error = result[1];
        if (error != null && !"null".equals(error)) {
            String ns = System.getProperty("line.separator");

            output = output + ns + ns + " ERROR OUTPUT ::: " + ns + ns + error;
        }

        return output;
    }

    /**
     * Starts the process in the given working directory without overriding the environment.
     * Returns a two-element array with standard output at index 0 and standard error at index 1. A
     * non-zero exit code is logged with both streams but raises nothing. Only a failure to start,
     * wait or join is rethrown, after logging whatever was captured so far.
     */
    public static String[] executeCommand(String[] cmdArray, File dir) throws Exception {
        StreamGobbler error = null, output = null;
        int exitVal;

        try {
            Process process = Runtime.getRuntime().exec(cmdArray, null, dir);

            // Both streams are drained on their own threads while waitFor blocks, so a child that
            // fills a pipe buffer is not left waiting for a reader.
            error = new StreamGobbler(process.getErrorStream());
            output = new StreamGobbler(process.getInputStream());
            error.start();
            output.start();

            exitVal = process.waitFor();
            if (exitVal != 0) {
                // This one exit code gets an extra logged help message before the generic non-zero
                // message.
                if (exitVal == -1073741502) {
                    String errmesg = "************************" + CommonUtil.nl + " Refer the URL: "
                            + "http://support.example/index.php?a=458 "
                            + CommonUtil.nl + " for more details to fix this problem.";
                    logger.log(Level.INFO, errmesg);
                }
                Exception e = new Exception("Exit value is not zero - " + exitVal);
                logger.log(Level.INFO, "The Exception :" + e.getMessage());
            }

            // Joining after waitFor makes sure each gobbler has read its stream to the end before
            // its buffer is read below. The join also makes that thread's writes visible here.
            error.join();
            output.join();
        }
        catch (Exception ex) {
            if (output != null)
                logger.log(Level.INFO, "output=" + output.output.toString());
            else
                logger.log(Level.INFO, "output=null");

            if (error != null)
                logger.log(Level.INFO, "error=" + error.output.toString());
            else
                logger.log(Level.INFO, "error=null");
            throw ex;
        }

        String[] result = new String[2];
        result[0] = output.output.toString();
        result[1] = error.output.toString();
        if (exitVal != 0) {
            logger.log(Level.INFO, "Std Output: " + result[0]);
            logger.log(Level.INFO, "Error Output: " + result[1]);
        }

        return result;
    }

    /**
     * Shared monitor for renameTo and safeCopy. Those methods are also static synchronized, so a
     * call holds both the class monitor and this lock.
     */
    private static Object lock = new Object();

    public static synchronized boolean renameTo(String fromName, String toName) {
        synchronized (lock) {
            return renameTo(new File(fromName), new File(toName), false);
        }
    }

    public static synchronized boolean renameTo(File fromFile, File toFile) {
        synchronized (lock) {
            return renameTo(fromFile, toFile, false);
        }
    }

    /**
     * With overWrite set, an existing plain-file target is deleted first. A failed delete is only
     * logged, and the rename is still tried. When File.renameTo returns false, as it can for
     * example across file systems, the move falls back to safeCopy. So true can mean either a
     * rename or a copy.
     */
    public static synchronized boolean renameTo(File fromFile, File toFile, boolean overWrite) {
        synchronized (lock) {
            if (overWrite && toFile.exists() && toFile.isFile()) {
                boolean deleted = toFile.delete();
                if (!deleted)
                    logger.log(Level.INFO, "Cannot able to delete during overwrite operation " + toFile.getAbsolutePath());
            }
            boolean result = fromFile.renameTo(toFile);
            logger.log(Level.INFO, "result of move file " + fromFile.getAbsolutePath() + "to " + toFile.getAbsolutePath() + " is " + result);
            if (!result)
                result = safeCopy(fromFile, toFile);  //fall back mechanism
            return result;
        }
    }

    public static synchronized boolean safeCopy(String from, String to) {
        synchronized (lock) {
            return safeCopy(new File(from), new File(to));
        }
    }

    /**
     * Copies first and deletes the source only if the copy succeeded. The result reflects only the
     * copy: if the source cannot be deleted, the method still returns true and the source stays
     * beside the new copy.
     */
    public static synchronized boolean safeCopy(File fromFile, File toFile) {
        synchronized (lock) {
            boolean result = copy(fromFile, toFile);
            boolean deleted = result && fromFile.delete();
            logger.log(Level.SEVERE, "result of deleting " + fromFile + " is " + deleted);
            return result;
        }
    }

    public static boolean copy(String from, String to) {
        return copy(new File(from), new File(to));
    }

    /**
     * Streams the file in 1 KB chunks and returns false on any exception; the target may then
     * already hold part of the data. On success each stream is closed and set to null, so the
     * finally block only closes what an exception left open.
     */
    public static boolean copy(File fromFile, File toFile) {
        boolean result = true;
        FileInputStream from = null;
        FileOutputStream to = null;
        try {
            from = new FileInputStream(fromFile);
            to = new FileOutputStream(toFile);
            byte[] buffer = new byte[1024];
            int bytesRead;

            while ((bytesRead = from.read(buffer)) != -1) {
                to.write(buffer, 0, bytesRead);
            }
            to.close();
            to = null;
            from.close();
            from = null;
            logger.log(Level.SEVERE, "Copied " + fromFile + " to " + toFile);
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, "Error in copying  " + fromFile + " to " + toFile);
            logger.log(Level.INFO, "Exception", ex);
            result = false;
        }
        finally {
            try {
                if (from != null) {
                    from.close();
                }
                if (to != null) {
                    to.close();
                }
            }
            catch (Exception ex) {
                logger.log(Level.INFO, "Exception", ex);
            }
        }
        return result;
    }

    /**
     * Returns unknown for a null or empty key, and also when the lookup throws. For a valid key
     * that is not set, System.getProperty yields null, which is returned unchanged.
     */
    public static String getSystemProperty(String key) {
        String value = "unknown";
        if (key != null && key.length() > 0) {
            try {
                value = System.getProperty(key);
            }
            catch (Exception e) {
                logger.log(Level.SEVERE, "Error while get system prop :" + e.getMessage());
            }
        }
        return value;
    }


    /**
     * Walks the entries the xml filter accepts, recursing into directories and deleting plain
     * files, then deletes the path itself. File.delete removes a directory only if it is empty by
     * then.
     */
    public static void deleteRecursizeXmlFilesInThisDirectory(File path) {
        File[] fileListMkdr;
        if (path.exists()) {
            fileListMkdr = path.listFiles(new CommArchiveXmlGenerator.FileListFilter("xml"));
            for (int i = 0; i < fileListMkdr.length; i++) {
                if (fileListMkdr[i].isDirectory()) {
                    deleteRecursizeXmlFilesInThisDirectory(fileListMkdr[i]);
                }
                else {
                    fileListMkdr[i].delete();
                }
            }
        }
        else
            path.mkdirs();

        path.delete();
    }

    /**
     * Same walk as deleteRecursizeXmlFilesInThisDirectory, but takes a path string and the
     * extension to filter on, and passes both down to each subdirectory.
     */
    public static void deleteRecursizeFilesInThisDirectory(String path, String extension) {
        File[] fileListMkdr;
        File files = new File(path);
        if (files.exists()) {
            fileListMkdr = files.listFiles(new CommArchiveXmlGenerator.FileListFilter(extension));
            for (int i = 0; i < fileListMkdr.length; i++) {
                if (fileListMkdr[i].isDirectory()) {
                    deleteRecursizeFilesInThisDirectory(fileListMkdr[i].getPath(), extension);
                }
                else {
                    fileListMkdr[i].delete();
                }
            }
        }
        else
            files.mkdirs();

        files.delete();
    }


    /**
     * Adds each plain file directly inside srcPath to a new zip, truncating any existing zipFile.
     * Entry names come from File.getPath, so they keep the srcPath prefix: srcPath logs and file
     * a.txt give the entry logs/a.txt on a system that uses /.
     */
    public static void zipDirectory(String srcPath, String zipFile)
            throws IOException, IllegalArgumentException {
        File srcFolder = new File(srcPath);

        // Check that the directory is a directory
        if (!srcFolder.isDirectory()) {
            throw new IllegalArgumentException("Not a directory:  " + srcPath);
        }

        String files[] = srcFolder.list();

        byte[] buf = new byte[4096];
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
        String path;
        File file;
        for (int i = 0; i < files.length; i++) {
            file = new File(srcFolder, files[i]);
            // only plain files are added; subdirectories are skipped
            if (!file.isDirectory()) {
                path = file.getPath();

                FileInputStream in = new FileInputStream(file);
                out.putNextEntry(new ZipEntry(path));
                // Transfer bytes from the current file to the ZIP file
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }

                // Complete the entry
                in.close();
            }
        }

        // Complete the ZIP file
        out.close();
    }

    /**
     * Returns null when folder is not a directory; otherwise returns its entries sorted newest
     * first by last-modified time.
     */
    public static File[] dirListByDescendingDate(File folder) {
        if (!folder.isDirectory()) {
            return null;
        }

        // get a list of files in directory
        File[] files = folder.listFiles();

        // New Comparator implementation for ordering in descending order by last
        // modified date
        Arrays.sort(files, new Comparator() {

            // Return Values :
            // -1 if obj1 is considered "less than" obj2
            // 1 if obj1 is considered "greater than" obj2
            // 0 if obj1 and obj2 are considered "equal"
            public final int compare(Object obj1, Object obj2) {
                // Comparing obj2 to obj1 reverses the natural order: with times 200 and 100, the
                // file modified at 200 comes first.
                return new Long(((File) obj2).lastModified()).compareTo(new Long(((File) obj1).lastModified()));
            }
        });

        return files;
    }


    public static int deleteDirectoryFiles(File path) throws Exception {
        return deleteDirectoryFiles(path, 0, 0);
    }

    public static int deleteDirectoryFiles(File path, int oldEnoughInDays) throws Exception {
        return deleteDirectoryFiles(path, oldEnoughInDays, 0);
    }

    public static int deleteDirectoryFiles(File path, Pattern pattern) throws Exception {
        return deleteDirectoryFiles(path, 0, 0, pattern);
    }

    public static int deleteDirectoryFiles(File path, int oldEnoughInDays, int noOfFilesToKeep) throws Exception {
        return deleteDirectoryFiles(path, oldEnoughInDays, noOfFilesToKeep, null);
    }

    /**
     * Deletes plain files under path and recurses into subdirectories with the same settings;
     * directories themselves are not deleted here. When pattern is set, only files whose whole
     * name matches it are considered. The two limits pick one rule. Both zero deletes every
     * considered file. Only oldEnoughInDays deletes files at least that old. Only noOfFilesToKeep
     * keeps that many leading entries. Both non-zero deletes nothing. The count includes every
     * file on which delete was called, including those in subdirectories.
     */
    public static int deleteDirectoryFiles(File path, int oldEnoughInDays, int noOfFilesToKeep, Pattern pattern)
            throws Exception {
        int fileDeletedCount = 0;
        if (!path.exists()) {
            logger.log(Level.INFO, "skipping deleteDirectoryFiles because the path " + path.getAbsolutePath() + " not found");
            return 0;
        }

        // Newest-first order is what makes the keep-count rule keep the most recent entries.
        File[] files = dirListByDescendingDate(path);
        // delete older files
        for (int ii = 0; ii < files.length; ii++) {
            if (files[ii].isDirectory()) {
                fileDeletedCount += deleteDirectoryFiles(files[ii], oldEnoughInDays, noOfFilesToKeep, pattern);
            }
            else {
                if (pattern != null) {
                    Matcher matcher = pattern.matcher(files[ii].getName());
                    logger.log(Level.INFO, "++++++" + pattern + "+++++++++++++++++++++++++++++++++" + matcher);
                    if (!matcher.matches())
                        continue;
                }

                if (oldEnoughInDays == 0 && noOfFilesToKeep == 0) {
                    files[ii].delete();
                    logger.log(Level.INFO, "Delete file ::" + files[ii].getCanonicalPath());
                    fileDeletedCount++;
                }
                else if (oldEnoughInDays != 0 && noOfFilesToKeep == 0) {
                    long timeDiff = System.currentTimeMillis()
                            - files[ii].lastModified();
                    // Example: oldEnoughInDays 2 gives 2 * 86,400,000 = 172,800,000 ms, so a file
                    // modified 49 hours ago is deleted and one 47 hours old is kept. The long
                    // factor keeps the product in long arithmetic, so it cannot overflow int.
                    if (timeDiff >= oldEnoughInDays
                            * (1000L * 60 * 60 * 24)) {
                        files[ii].delete();
                        logger.log(Level.INFO, "Delete file ::" + files[ii].getCanonicalPath());
                        fileDeletedCount++;
                    }
                }
                else if (oldEnoughInDays == 0 && noOfFilesToKeep != 0) {
                    try {
                        System.currentTimeMillis();
                        files[ii].lastModified();
                        // ii counts every entry in this directory's sorted list, subdirectories
                        // included. With noOfFilesToKeep 3, the entries at indexes 0 to 2 are kept
                        // and later files are deleted. Each subdirectory applies its own count.
                        if (ii >= noOfFilesToKeep) {
                            files[ii].delete();
                            logger.log(Level.INFO, "Delete file ::" + files[ii].getCanonicalPath());
                            fileDeletedCount++;
                        }
                    }

                    catch (Exception e) {
                        logger.log(Level.INFO, "Exception", e);
                    }
                }
            }
        }
        return fileDeletedCount;
    }

    /**
     * Returns the used share of the working directory's partition as a percentage, or 0 if the
     * lookup throws. Example: 500 GB total and 100 GB free give 400 GB used, and 400 / 500 * 100 =
     * 80.0. Both values are scaled to GB before dividing, so the scaling cancels out.
     */
    public static double getDiskforHomeDetails() {

        double difference = 0;
        double theDiskSize;
        double theFreeSpace;

        try {
            File theHomeDirectory = new File(".");
            theDiskSize = theHomeDirectory.getTotalSpace();
            theFreeSpace = theHomeDirectory.getFreeSpace();
            difference = (theDiskSize - theFreeSpace) / 1024 / 1024 / 1024;
            theDiskSize = theDiskSize / 1024 / 1024 / 1024;
            difference = (difference / theDiskSize) * 100;

        }
        catch (Exception e) {
            logger.log(Level.INFO, "Exception", e);
        }
        return difference;
    }

    /**
     * Free bytes on the partition that holds the current working directory.
     */
    public static long getDiskFreeSpace() {
        File theHomeDirectory = new File("."); 
        long freeSpace=theHomeDirectory.getFreeSpace();
        return freeSpace;

    }



     /**
      * Builds text such as 2.00 GB in Drive : (C:) for the free space where the process runs, or
      * returns an empty string if the lookup fails. For a path with a drive letter and colon, only
      * those two characters go to freeSpaceKb; otherwise the full absolute path does. Example:
      * 2,097,152 KB free is at least 1024 * 1024, so it is divided by 1,048,576 and shown as 2.00
      * GB. Values under 1024 are not formatted, for example 512.0 KB.
      */
     public  static String getDiskDetails()
      {
          DecimalFormat df = new DecimalFormat("0.00");
         String dname=""; 
         try{
         File theHomeDirectory = new File("."); 
         String path=theHomeDirectory.getAbsolutePath();
         String drive=path;
         if(path.length()>2 && path.charAt(1)==':')
         {
         drive=path.substring(0,2);
         }
         double free=org.apache.commons.io.FileSystemUtils.freeSpaceKb(drive);
         String diskspace="";

         if(free < 1024)
            diskspace=free + " KB";
         else if(free < (1024*1024))
            diskspace=df.format((free/1024)) + " MB";
         else
             diskspace=df.format((free/(1024*1024))) + " GB";
           dname=diskspace + " in Drive : (" + drive + ")";
         
         }catch(Exception e){
         logger.log(Level.INFO, "Exception", e);
         }     
         return dname;
      }


    /**
     * Writes a fresh zip at localSpoolFilePath from the files in archiveDir that the extension
     * filter accepts, first deleting any file already there. Each entry uses only the name after
     * the last separator, placed under parentDirName when that is non-null. On any exception the
     * partial zip is deleted and the exception is rethrown.
     */
    public static void compressFile(String localSpoolFilePath, String archiveDir, String extension, String parentDirName) throws Exception {
        logger.log(Level.INFO, "Compressing file :: "
                + localSpoolFilePath + " from filePath " + archiveDir);
        byte[] buf = new byte[2048];
        int bytesRead;
        File localSpoolFile = new File(localSpoolFilePath);

        try {
            if (localSpoolFile.exists()) {
                logger.log(Level.INFO, "File Name Already Exists So Deleted");
                localSpoolFile.delete();
            }

            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(localSpoolFilePath));

            File xmlFolder = new File(archiveDir);
            File files[] = xmlFolder.listFiles(new CommArchiveXmlGenerator.FileListFilter(extension));

            for (int i = 0; i < files.length; i++) {
                FileInputStream in = new FileInputStream(files[i].toString());
                String fileName = files[i].toString();
                // Example: /data/archive/a.xml gives a.xml; with parentDirName batch the entry
                // becomes batch/a.xml on a system that uses /.
                int f = fileName.lastIndexOf(File.separator);
                fileName = fileName.substring(f + 1);

                if (parentDirName == null)
                    out.putNextEntry(new ZipEntry(fileName));
                else
                    out.putNextEntry(new ZipEntry(parentDirName + fileSeparator + fileName));

                while ((bytesRead = in.read(buf)) > 0) {
                    out.write(buf, 0, bytesRead);
                }
                out.closeEntry();
                in.close();
            }
            logger.log(Level.INFO, "File Zip Completed");
            out.close();
        }
        catch (Exception ex) {
            if (localSpoolFile.exists()) {
                logger.log(Level.INFO, "File Name Already Exists So Deleted");
                localSpoolFile.delete();
            }
            throw ex;
        }

    }
}
