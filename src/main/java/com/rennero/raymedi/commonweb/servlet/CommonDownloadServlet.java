/*
 * Servlet that lets permitted clients browse server directories registered in
 * CommonUtil.download_map and download files from them gzip-compressed. Each request must first
 * pass CommonAuthUtil.isDebugAllowedForThisIPAddress, then branches on its parameters. With no
 * mdir it lists the registered keys; with mdir alone it lists that key's directory; with mdir plus
 * fname it either lists a subdirectory or streams the file. CommonUtil.getDownloadMapDir turns
 * mdir into a real path, and fname is checked to resolve inside that path before any file is
 * touched. All HTML goes out through writeText as raw bytes on the servlet output stream.
 */
package com.rennero.raymedi.commonweb.servlet;

import com.rennero.raymedi.common.util.CommonAuthUtil;
import com.rennero.raymedi.common.util.CommonUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CommonDownloadServlet extends HttpServlet {

    /**
     * Size in bytes of each chunk read from disk and fed to the gzip stream in sendGzipFile.
     */
    private static int bufferSize = 4096;

    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        handleRequest(req, resp);
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        handleRequest(req, resp);
    }

    private void handleRequest(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // The helper also receives the response; when it returns false, nothing more is written
        // here.
        if(!CommonAuthUtil.isDebugAllowedForThisIPAddress(req, resp)){
            return;
        }
        ServletOutputStream stream = null;
        // The output stream is fetched once and shared by every branch, since writeText,
        // listDirectory and sendGzipFile all write bytes to it.
        stream = resp.getOutputStream();
        String mdir = req.getParameter("mdir");
        // With no mdir, the page lists each key of download_map as a link back to this servlet
        // with that key as mdir.
        if (mdir == null) {
            resp.setContentType("text/html");
            int i=0;
            String tmpstr = "<script>function mycall(){ var link;var newlink= location.href;if(newlink.indexOf(\"&fname\")>0){newlink=newlink.substring(0,newlink.indexOf(\"&fname\"));}link = newlink+\"&fname=\"+document.getElementById('inputfile').value; location.href = link;}</script><div id=\"mydiv\" style=\"overflow-x:auto;width:auto;min-height:500px;max-height:500px;overflow-y:scroll;font-family: Verdana, Arial, Helvetica, sans-serif;font-size: 15px;background-color:#e9e9e9;border-color:black;border-width:3px;border-style:solid;\" ><br/><table style=\"font-family: Verdana, Arial, Helvetica, sans-serif;font-size: 15px;\"><tr><td>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Click on the Path to Go:</td></tr></table><ul>";
            writeText(stream,tmpstr);
            for(Object key :CommonUtil.download_map.keySet()){
                String dirKey = (String) key;
                // i counts the keys, so an empty map can be reported after the list.
                i++;
                tmpstr="<li style=\"color:green;list-style-type:square;\"><a style=\"color:green;\" href=commonDownloadServlet.view?mdir="+dirKey+">"+dirKey+"</a></li>";
                writeText(stream,tmpstr);
            }
            tmpstr="</ul></div>";
            writeText(stream,tmpstr);
            // This runs only when download_map had no keys; the empty list markup has already been
            // written above it.
            if(i==0){
                tmpstr="<div style=\"overflow-x:auto;width:auto;min-height:500px;max-height:500px;overflow-y:scroll;font-family: Verdana, Arial, Helvetica, sans-serif;font-size: 15px;background-color:#e9e9e9;\">Could not able to get the CommonTail list....</div>";
                writeText(stream,tmpstr);
            }
            return;
        }
        String dirname;
        // Unknown keys stop here, so only keys that the map resolves ever become a directory path.
        if ((dirname = CommonUtil.getDownloadMapDir(mdir)) == null) {
            resp.setContentType("text/html");
            writeText(stream, "Invalid directory parameter ...");
            return;
        }
        String inputfilefrombrowse = null;
        // A non-empty inputfile makes listDirectory ignore the subdirectory and list the mapped
        // root instead.
        inputfilefrombrowse = req.getParameter("inputfile");

        String filepath = null;
        // With no fname, the mapped directory itself is listed.
        if ((filepath = req.getParameter("fname")) == null) {
            resp.setContentType("text/html");
            listDirectory(stream, mdir, dirname, null, inputfilefrombrowse);
            return;
        }
        // fname is rejected if it equals .., starts with .. plus the separator, or resolves
        // outside dirname once joined and normalized. For example, dirname /data with fname
        // a/../../etc normalizes to /etc, which does not start with /data, so the error page is
        // shown.
        if (filepath.equals("..") || filepath.startsWith((".." + File.separator))
                || !new File(dirname + File.separator + filepath).toPath().toAbsolutePath().normalize()
                        .startsWith(new File(dirname).toPath().toAbsolutePath().normalize())) {
            resp.setContentType("text/html");
            writeText(stream, "<div style=\"overflow-x:auto;width:auto;min-height:500px;max-height:500px;overflow-y:scroll;font-family: Verdana, Arial, Helvetica, sans-serif;font-size: 15px;background-color:#ffe5fa;\">Sorry. security problem ... could not move to previous directory ...</div>");
            return;
        }
        File thefile = new File(dirname + File.separator + filepath);
        // An existing directory is listed and an existing file is sent as a .gz attachment;
        // anything else gets the not-found message.
        if (thefile.exists()) {
            if (thefile.isDirectory()) {
                resp.setContentType("text/html");
                listDirectory(stream, mdir, dirname, filepath, inputfilefrombrowse);
                return;
            } else {
                // thefile.getPath() is the full path on disk, while filepath, relative to the
                // mapped directory, becomes the download name.
                sendGzipFile(resp, stream, thefile.getPath(), filepath);
                return;
            }
        } else {
            resp.setContentType("text/html");
            writeText(stream, "<div style=\"overflow-x:auto;width:auto;min-height:500px;max-height:500px;overflow-y:scroll;font-family: Verdana, Arial, Helvetica, sans-serif;font-size: 15px;background-color:#ffe5fa;\">Unexpected error: file not found</div>");
            return;
        }
    }

    /**
     * Encodes the text with the platform default charset and flushes after every call, so each
     * fragment reaches the client as soon as it is written.
     */
    private static void writeText(ServletOutputStream out, String text) throws IOException {
        out.write(text.getBytes());
        out.flush();
    }

    /**
     * Lists prmdir, or its subdirectory listingDirectory, as links, each carrying mdir and the
     * entry's path relative to prmdir as fname.
     */
    private void listDirectory(ServletOutputStream stream, String mdir, String prmdir, String listingDirectory, String inputfilefrombrowse) throws IOException {
        boolean isfileemp = false;
        // This is appended after fname in every link and stays empty in this method.
        String additionaldirstr = "";
        if (inputfilefrombrowse != null && !"".equalsIgnoreCase(inputfilefrombrowse)) {
            isfileemp = true;
        }
        String dirname = prmdir;
        String displaydir = "";
        // A typed path takes precedence over the directory being browsed
        if (isfileemp) {
            listingDirectory = null;
        }
        // displaydir is put in front of every entry name so that links carry the path relative to
        // prmdir; for example, listingDirectory logs turns entry app.txt into fname logs/app.txt
        // when the separator is /.
        if (listingDirectory != null) {
            dirname += (File.separator + listingDirectory);
            displaydir = listingDirectory + File.separator;
        }
        File dir = new File(dirname);
        // handleRequest passes a listingDirectory only after confirming it is a directory, so this
        // message is mainly reached when prmdir itself is not one; it shows both the given and the
        // absolute path.
        if (!dir.isDirectory()) {
            writeText(stream, "<div style=\"overflow-x:auto;width:auto;min-height:500px;max-height:500px;overflow-y:scroll;font-family: Verdana, Arial, Helvetica, sans-serif;font-size: 15px;background-color:#ffe5fa;\">Unexpected error: The dirname '" + dirname + "' is not a directory.");
            writeText(stream, "\n");
            writeText(stream, "Absoulute Path=" + dir.getAbsolutePath() + "</div>");
            return;
        }
        // File.list returns bare names; String order sorts uppercase names before lowercase ones.
        String[] list = dir.list();
        Arrays.sort(list);
        if (list != null) {
            String tmpstr = "";
            // These locals fill in the header markup; tailbuttonstr is then reused below for each
            // list item.
            String tailbuttonstr = "Search";
            String inputbuttontag = "inputfile";
            String tailmethodname = "mycall()";
            String removebuttontag = "inputbutton";
            String removebuttonstr = "Home";
            String removemethodname = "myhome()";
            String removebuttonstr2 = "Back";
            String removemethodname2 = "mybcall()";
            // Search rebuilds the URL with fname replaced by the typed text, and Home cuts the URL
            // back before ?mdir to reach the key list. Back drops the last / or \ segment of
            // fname, or drops fname entirely when it has no separator, which returns to the root
            // listing.
            tmpstr = "<script>function mycall(){ var link;var newlink= location.href;if(newlink.indexOf(\"&fname\")>0){newlink=newlink.substring(0,newlink.indexOf(\"&fname\"));}link = newlink+\"&fname=\"+document.getElementById('inputfile').value; location.href = link;}function myhome(){ var link;var newlink= location.href;if(newlink.indexOf(\"?mdir\")>0){newlink=newlink.substring(0,newlink.indexOf(\"?mdir\"));}link = newlink; location.href = link;}function mybcall(){ var link;var link1;var link2=\"\";var newlink= location.href;if(newlink.indexOf(\"&fname\")>0){link1=newlink.substring(newlink.indexOf(\"&fname\"));newlink=newlink.substring(0,newlink.indexOf(\"&fname\"));if(link1.lastIndexOf(\"/\")>0){link2=link1.substring(0,link1.lastIndexOf(\"/\"));}else if(link1.lastIndexOf(\"\\\\\")>0){link2=link1.substring(0,link1.lastIndexOf(\"\\\\\"));}}link = newlink+link2; location.href = link;}</script><div id=\"mydiv\" style=\"overflow-x:auto;width:auto;min-height:500px;max-height:500px;overflow-y:scroll;font-family: Verdana, Arial, Helvetica, sans-serif;font-size: 15px;background-color:#e9e9e9;border-color:black;border-width:3px;border-style:solid;\" ><br/><table style=\"font-family: Verdana, Arial, Helvetica, sans-serif;font-size: 15px;\"><tr><td>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Enter Path to Go:</td><td><input type=\"text\" id=\"" + inputbuttontag + "\" /></td><td><input type=\"submit\" id=\"" + removebuttontag + "\" value=\"" + tailbuttonstr + "\" onclick=\"javascript:" + tailmethodname + ";\" /></td><td><input type=\"submit\" id=\"" + removebuttontag + "\" value=\"" + removebuttonstr + "\" onclick=\"javascript:" + removemethodname + ";\" /></td><td><input type=\"submit\" id=\"" + removebuttontag + "\" value=\"" + removebuttonstr2 + "\" onclick=\"javascript:" + removemethodname2 + ";\" /></td></tr></table><ul>";
            writeText(stream, tmpstr);
            String fileinformation = "";

            String filepath = "";
            StringBuilder bdir = new StringBuilder();
            StringBuilder bfile = new StringBuilder();
            StringBuilder bhidden = new StringBuilder();
            // Entries are split across three buffers so the output is grouped by kind; within each
            // group the sorted order is kept.
            for (int i = 0; i < list.length; i++) {
                filepath = displaydir + list[i];
                tmpstr = filepath.substring(0, filepath.lastIndexOf(File.separator) + 1);
                // The last path segment is the link text; for example, logs/app.txt is shown as
                // app.txt.
                fileinformation = filepath.substring(filepath.lastIndexOf(File.separator) + 1);
                File thefile = new File(prmdir + File.separator + filepath + File.separator);
                if (thefile.isDirectory()) {
                    tailbuttonstr = "<li style=\"color:green;list-style-type:square;\"><a style=\"color:green;\" href=commonDownloadServlet.view?mdir=" + mdir + "&fname=" + filepath + additionaldirstr + ">" + fileinformation + "</a></li>";
                    bdir.append(tailbuttonstr);
                } else if (thefile.isFile()) {
                    tailbuttonstr = "<li style=\"color:#f28500; list-style-type:circle;\"><a style=\"color:#f28500;\" href=commonDownloadServlet.view?mdir=" + mdir + "&fname=" + filepath + additionaldirstr + ">" + fileinformation + "</a></li>";
                    bfile.append(tailbuttonstr);
                } else if (thefile.isHidden()) {
                    tailbuttonstr = "<li style=\"color:red;list-style-type:square;\" ><a style=\"color:red;\" href=commonDownloadServlet.view?mdir=" + mdir + "&fname=" + filepath + additionaldirstr + ">" + fileinformation + "</a></li>";
                    bhidden.append(tailbuttonstr);
                } else {
                    tailbuttonstr = "<li style=\"color:black;list-style-type:square;\"><a style=\"color:black;\" href=commonDownloadServlet.view?mdir=" + mdir + "&fname=" + filepath + additionaldirstr + ">" + fileinformation + "</a></li>";
                    bdir.append(tailbuttonstr);
                }
            }
            tmpstr = "<p style=\"font-weight:bold;font-size=\"20px;\"\">";
            // filepath still holds the loop's last entry, so Path shows only the displaydir
            // prefix, which is empty at the root; for an empty directory, filepath is "" and
            // substring(0, 0) also gives "".
            tmpstr += "Main Directory     : " + mdir + File.separator + "</p><p style=\"font-weight:bold;font-size=\"20px;\"\">Path     : " + filepath.substring(0, filepath.lastIndexOf(File.separator) + 1) + "</p>";
            writeText(stream, tmpstr);
            tmpstr = "<p style=\"font-weight:bold;font-size=\"20px;\"\">";
            tmpstr += "File List:</p>";
            writeText(stream, tmpstr);
            // Groups are written in a fixed order: directories and other entries first, then
            // files, then hidden entries.
            writeText(stream, bdir.toString());
            writeText(stream, bfile.toString());
            writeText(stream, bhidden.toString());
            tmpstr = "</ul></div>";
            writeText(stream, tmpstr);
            return;
        } else {
            writeText(stream, "list is null");
            return;
        }
    }

    /**
     * Streams the file through a GZIPOutputStream wrapped around the response stream. The content
     * type comes from the container's mapping for the uncompressed path, while the attachment name
     * gets .gz appended; for example, fname logs/app.txt downloads as logs/app.txt.gz.
     */
    private void sendGzipFile(HttpServletResponse response, ServletOutputStream responseStream, String filePathName, String fileName)
                throws IOException {
        File file = new File(filePathName);
        ServletContext context = getServletConfig().getServletContext();
        String mimetype = context.getMimeType(filePathName);
        fileName = fileName + ".gz";
        response.setContentType((mimetype != null) ? mimetype : "application/octet-stream");
        response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
        byte[] byteBuffer = new byte[bufferSize];
        DataInputStream inputStream = new DataInputStream(new FileInputStream(file));
        GZIPOutputStream gzStream = new GZIPOutputStream(responseStream);
        int length = 0;
        // read returns -1 at end of file; each chunk of up to bufferSize bytes is compressed as it
        // is read, so the whole file is never held in memory.
        while ((length = inputStream.read(byteBuffer)) != -1) {
            gzStream.write(byteBuffer, 0, length);
        }
        inputStream.close();
        responseStream.flush();
        // Closing the gzip stream writes the gzip trailer and closes the response stream as well,
        // so it must come after the last write.
        gzStream.close();
    }
}
