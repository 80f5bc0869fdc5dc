/*
 * Formats diagnostic text about servlet requests and sessions, JDBC connections, map keys, thread
 * stacks, exceptions and parameterized queries. It sends that text to the class logger or to a
 * stream or writer the caller passes in. Most methods build the whole text in a StringBuilder and
 * write it in one call, so if the write fails the same text can still be logged. A shared Vector
 * holds the debug managers; the static initializer seeds it, and addDebugInterface rejects names
 * that match an existing one regardless of case. setLoggerToFile rewires java.util.logging so that
 * records reaching the root logger go to a file. The println overloads log only while DBUtil
 * reports query logging as on.
 */
package com.rennero.raymedi.common.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * This class has been written for printing some useful debugging information.
 * An example is printing details about a HttpServletRequest and printing
 * details about the connection.
 * It uses logger for logging.
 * 
 */
public final class DebugUtil
{
   /**
    * The logger is named by the literal text "DebugUtil.class", not by the class object.
    * getRootLogger starts its walk upward from this logger.
    */
   private static Logger logger = Logger.getLogger("DebugUtil.class");
   private static final String lineSeparator =
         System.getProperty("line.separator");

   /**
    * Public registry of CommonDebugInterface instances, shared by every caller. addDebugInterface
    * is the only path shown that checks for a duplicate name before adding, so code that adds to
    * the Vector directly skips that check.
    */
   public static Vector debugInterfaceVec = new Vector(2);
   /**
    * setLoggerToFile prints to this stream when the FileHandler cannot be created, because by then
    * the logging configuration has already been reset. The field is public, so callers can
    * redirect it.
    */
   public static PrintStream console = System.out;
   /**
    * Set by the first setLoggerToFile call, so later calls do not register the ShutdownHandler
    * again.
    */
   private static boolean shutdownHookAdded = false;

   //private constructor
   private DebugUtil ()
   {}

   /**
    * Registers the default CommonDebugLogManager when the class loads. Any exception is logged
    * rather than rethrown, so the class still initializes.
    */
   static
   {
      // Add default debug manager
      try
      {
         addDebugInterface(new CommonDebugLogManager());
      }
      catch (Exception e)
      {
         logger.log(Level.INFO, "Exception", e);
      }
   }
   /**
    * Add an debug manger
    * @param gvs the CommonDebugInterface instance
    * @throws Exception if the name is duplicate
    */
   public static void addDebugInterface(CommonDebugInterface gvs)
   throws Exception
   {
      // Linear scan that compares names case-insensitively, so "Log" and "LOG" count as
      // duplicates. The new manager is appended only after the whole list passes.
      for (int i=0; i < debugInterfaceVec.size(); i++)
      {
         CommonDebugInterface gvs1 = 
         (CommonDebugInterface) debugInterfaceVec.elementAt(i);
         if (gvs1.getDebugManagerName().equalsIgnoreCase(
               gvs.getDebugManagerName()))
         {
            throw new Exception("Duplicate name not allowed");
         }
      }

      debugInterfaceVec.addElement(gvs);

      return;
   }

   /**
    * Logs the text from getRequestDetails at INFO. A null request produces the warning line rather
    * than an exception.
    */
   public static void printRequestDetails(HttpServletRequest aRequest)
   {
      StringBuilder strBuf = getRequestDetails(aRequest);

      try
      {
         logger.log(Level.INFO, strBuf.toString());
      }
      catch (Exception e)
      {
         logger.log(Level.INFO, strBuf.toString());
         logger.log(Level.INFO, "Exception", e);
      }
   }

   public static StringBuilder getRequestDetails(HttpServletRequest aRequest)
   {

      StringBuilder strBuf = new StringBuilder(1024);

      // A null request returns a one-line warning instead of throwing, so the caller always gets
      // text it can log.
      if (aRequest == null)
      {
         strBuf.append("WARNING:  request parameter is null.");
         return strBuf;
      }
      strBuf.append("Context Path="+aRequest.getContextPath());
      strBuf.append(lineSeparator);
      strBuf.append("Request URL="+aRequest.getRequestURL());
      strBuf.append(lineSeparator);
      strBuf.append("Header Names"+lineSeparator);
      // Writes headers, then parameters, then request attributes, each as name=value lines. For a
      // header or parameter with several values, only the first value from getHeader or
      // getParameter appears.
      Enumeration names = aRequest.getHeaderNames();
      while (names.hasMoreElements())
      {
         String name = (String) names.nextElement();
         String value = aRequest.getHeader(name);
         strBuf.append(name+"=");
         strBuf.append(value+lineSeparator);
      }
      strBuf.append("Parameters"+lineSeparator);
      names = aRequest.getParameterNames();
      while (names.hasMoreElements())
      {
          String name = (String) names.nextElement();
          String value = aRequest.getParameter(name);
          strBuf.append(name+"=");
          strBuf.append(value+lineSeparator);
      }
      strBuf.append("Attributes"+lineSeparator);
      names = aRequest.getAttributeNames();
      while (names.hasMoreElements())
      {
          String name = (String) names.nextElement();
          // Attribute values become text through toString, so each listed attribute must be
          // non-null here.
          String value = aRequest.getAttribute(name).toString();
          strBuf.append(name+"=");
          strBuf.append(value+lineSeparator);
      }

      return strBuf;
   }

   /**
    * Expects a non-null request. Writes parameters and attributes as two HTML tables, passing
    * names and values through escapeHtml so that characters such as < and & show as text. The
    * writer is neither flushed nor closed; the caller owns it.
    */
   public static void printRequestDetailsInHtml(HttpServletRequest aRequest,
         Writer writer)
   {
      StringBuilder strBuf = new StringBuilder(1024);
      strBuf.append("<table><br><tr><td colspan=2>");
      strBuf.append("Parameters");
      strBuf.append("</td></tr><br>");
      Enumeration names = aRequest.getParameterNames();
      while (names.hasMoreElements())
      {
         String name = (String) names.nextElement();
         String value = aRequest.getParameter(name);
         strBuf.append("<tr><td>" + StringEscapeUtils.escapeHtml(name) +"</td>");
         strBuf.append("<td>" + StringEscapeUtils.escapeHtml(value) +"</td></tr><br>");
      }
      strBuf.append("</table>");
      strBuf.append("<table><br><tr><td colspan=2>");
      strBuf.append("Attributes");
      strBuf.append("</td></tr><br>");
      names = aRequest.getAttributeNames();
      while (names.hasMoreElements())
      {
         String name = (String) names.nextElement();
         String value = aRequest.getAttribute(name).toString();
         strBuf.append("<tr><td>" + StringEscapeUtils.escapeHtml(name) +"</td>");
         strBuf.append("<td>" + StringEscapeUtils.escapeHtml(value) +"</td></tr><br>");
      }
      strBuf.append("</table>");


      // If the write fails, the assembled HTML is logged so its content is not lost.
      try
      {
         writer.write(strBuf.toString());
      }
      catch (Exception e)
      {
         logger.log(Level.INFO, strBuf.toString());
         logger.log(Level.INFO, "Exception", e);
      }

   }

   /**
    * Expects a non-null session. Logs MaxInactiveInterval, then each session attribute as
    * name=value using toString, so every attribute value must be non-null.
    */
   public static void printSessionDetails(HttpSession aSession)
   {
      StringBuilder strBuf = new StringBuilder(1024);
      String name ;
      String value ;
      strBuf.append("MaxInactiveInterval="+aSession.getMaxInactiveInterval());
      strBuf.append(lineSeparator);

      strBuf.append("Attributes"+lineSeparator);
      Enumeration names = aSession.getAttributeNames();
      while (names.hasMoreElements())
      {
         name = (String) names.nextElement();
         value = aSession.getAttribute(name).toString();
         strBuf.append(name+"=");
         strBuf.append(value+lineSeparator);
      }

      try
      {
         logger.log(Level.INFO, strBuf.toString());
      }
      catch (Exception e)
      {
         logger.log(Level.INFO, strBuf.toString());
         logger.log(Level.INFO, "Exception", e);
      }
   }

   /**
    * Returns a label for the connection and never throws; a null connection or any error gives a
    * fixed message. When ConnectionUtil.databaseType is nonzero, the label is
    * DatabaseMetaData.getUserName. Otherwise the method runs SELECT DATABASE() and returns the
    * first column of the first row, or "Invalid ..." when no row comes back.
    */
   public static String getConnectionDetails(Connection connection)
   {
      if (connection == null)
      {
         return " connection is null";
      }

      ResultSet resultSet = null;
      try
      {
         if (ConnectionUtil.databaseType != 0)
         {
            DatabaseMetaData metaData = connection.getMetaData();
            return metaData.getUserName();
         }
         
         resultSet = DatabaseUtil.getResultSet(connection,
               "SELECT DATABASE() FROM DUAL");

         if (resultSet.next() == true)
         {
            return resultSet.getString(1);
         }
         else
         {
            return "Invalid ...";
         }
      }
      catch (Exception e)
      {
         return "Error in getting the username for the connetion";
      }
      finally
      {
         // Runs on every path, including the returns inside try. Only the query branch creates a
         // result set, so the metadata branch skips this. The connection itself stays open for the
         // caller.
         if (resultSet != null)
         {
            try
            {
               resultSet.close();
            }
            catch (Exception e)
            {
               logger.log(Level.INFO, "Exception", e);
            }
         }
      }
   }
   /**
    * Logs a string array as string list in [] brackets
    * @param aString
    * @param aStringArray
    */
   public static void printData(String aString, String aStringArray[])
   {
      // Example: ("ids", {"a","b"}) logs "ids [ a , b] ", and a null array logs "ids null". This
      // method logs whether or not query logging is on.
      StringBuilder strBuf = new StringBuilder(1024);
      if (aStringArray != null)
      {
         strBuf.append(aString);
         strBuf.append(" [");
         for (int i=0; i<aStringArray.length; i++)
         {
            if (i!=0)
            {
               strBuf.append(" ,");
            }
            strBuf.append(" ").append(aStringArray[i]);
         }
         strBuf.append("] ");
      }
      else
      {
         strBuf.append(aString).append(" ").append(aStringArray);
      }
      logger.log(Level.INFO, strBuf.toString());
   }

   /**
    * Both println overloads log only when DBUtil.getQueryLogStatus() returns true.
    */
   public static void println(String aString, String aStringArray[])
   {
      if (DBUtil.getQueryLogStatus())
      {
         printData(aString, aStringArray);
      }
   }

   public static void println(String aString)
   {
      if (DBUtil.getQueryLogStatus())
      {
         logger.log(Level.INFO, aString);
      }
   }

   /**
    * get list of keys in the hashmap
    * @param aMap
    */
   public static String getKeyListString(Map aMap)
   {
      // Joins keys with commas and no spaces, in the map's own iteration order; an empty map gives
      // "". The map must be non-null.
      Set listOfKeys = aMap.keySet();
      Object listOfKeyArray[] = listOfKeys.toArray();

      StringBuilder strBuf = new StringBuilder(1024);
      for (int i=0; i<listOfKeyArray.length; i++)
      {
         if (i!=0)
         {
            strBuf.append(",");
         }
         strBuf.append(listOfKeyArray[i]);
      }

      return strBuf.toString();
   }

   public static void printThreadDumpInText(PrintStream aStream)
   {

      // Takes one snapshot of every live thread's stack, sorted by threadComparator. Both passes
      // below, the summary numbered from 1 and then each full stack, read this same snapshot, so
      // the two sections list the same threads.
      Map treemap = new TreeMap(threadComparator);
      treemap.putAll(Thread.getAllStackTraces());
      aStream.println("   Thread Summary:");
      aStream.println(lineSeparator);
      //Print Summary of the thread First

      int i = 1;
      for (Iterator it1 = treemap.keySet().iterator(); it1.hasNext();)
      {
         Thread t = (Thread) it1.next();
         aStream.println(new StringBuilder(" ")
               .append(i)
               .append(" ID: ")
               .append(t.getId())
               .append(" Name: ")
               .append(t.getName())
               .append(" State:")
               .append(t.getState())
               .append(" Priority:")
               .append(t.getPriority())
               .append(" Daemon:")
               .append(t.isDaemon())
               .append("   ").toString());
         aStream.println(lineSeparator);
         i++;
      }
      aStream.println(lineSeparator);

      aStream.println(" Stack Trace of JVM:");
      aStream.println(lineSeparator);
      for (Iterator it = treemap.keySet().iterator(); it.hasNext();)
      {

         Thread t = (Thread) it.next();

         aStream.println(new StringBuilder(" id:")
               .append(t.getId())
               .append(" name:")
               .append(t.getName()).toString());
         aStream.println(lineSeparator);
         // The value for each thread key is its stack from the snapshot. A thread with an empty
         // stack prints only its id and name line.
         StackTraceElement st[] = (StackTraceElement[]) treemap.get(t);
         for (int j = 0; j < st.length; j++)
         {
            final StackTraceElement lSTE = st[j];
            aStream.println(new StringBuilder(" at ").append(lSTE).append(
                  " ").append(lineSeparator).toString());
         }

         aStream.println(lineSeparator);
      }
      aStream.println(lineSeparator);

   }
   /**
    * This method is used to print the Stack trace of the threads
    * in the HTML format
    * @param aWriter
    */
   public static void printThreadDumpInHtml(PrintWriter aWriter)
   {
      // Same snapshot and sort as the text dump, written as an HTML page. Each summary row links
      // by thread id to an anchor in the stack section below it.
      Map stacktrace = Thread.getAllStackTraces();
      Map treemap = new TreeMap(threadComparator);
      treemap.putAll(stacktrace);

      aWriter.write("     <HTML> " +
            "\t     <BODY> " +
            "\t     <h2>Thread Summary:</h2>" +
            "\t     <table border=\"1\" cellpadding=\"5\" cellspacing=\"5\">" +
            "\t       <tr>" +
            "\t         <th>Thread</th>" +
            "\t         <th>State</th>" +
            "\t         <th>Priority</th>" +
            "\t         <th>Daemon</th>" +
            "\t       </tr>");
      aWriter.write(lineSeparator);
      //Print the Summary of the thread first
      int i =1;
      for (Iterator it1 = treemap.keySet().iterator(); it1.hasNext();)
      {
         Thread t = (Thread) it1.next();
         // Rows alternate colours: odd counts (1, 3, ...) get #99CCFF and even counts get white.
         if (i%2 == 0)
         {
            aWriter.write("\n<tr bgcolor=#FFFFFF >");
         }
         else
         {
            aWriter.write("\n<tr bgcolor=#99CCFF>");
         }
         aWriter.write(
               new StringBuilder("     <td   valign=top><a href=\"#")
               .append(t.getId())
               .append("\">")
               .append(t.getName())
               .append("</a></td>" +
                     "\t           <td>")
                     .append(t.getState())
                     .append("</td>" +
                           "\t           <td>")
                           .append(t.getPriority())
                           .append("</td>" +
                                 "\t           <td>")
                                 .append(t.isDaemon())
                                 .append("</td>" +
         "   </tr>").toString());
         aWriter.write(lineSeparator);
         i++;
      }

      aWriter.write("     </table>");
      aWriter.write(lineSeparator);

      aWriter.write(" <h2>Stack Trace of JVM:</h2>");
      aWriter.write(lineSeparator);
      for (Iterator it = treemap.keySet().iterator(); it.hasNext();)
      {
         Thread t = (Thread) it.next();
         aWriter.write(
               new StringBuilder("<h4><a name=\"")
               .append(t.getId())
               .append("\">")
               .append(t.getName())
               .append("</a></h4>").toString());
         aWriter.write(lineSeparator);

         aWriter.write("<pre>");
         StackTraceElement st[] = (StackTraceElement[]) treemap.get(t);
         for (int j = 0; j < st.length; j++)
         {
            final StackTraceElement lSTE = st[j];
            aWriter.write(
                  new StringBuilder(" at ").append(lSTE)
                  .append("<br>")
                  .append(lineSeparator).toString());
         }
         aWriter.write("</pre>");
      }
      aWriter.write("</BODY>     </HTML>");
      aWriter.write(lineSeparator);

   }

   /**
    * Orders threads by name, then by id when names match. Without the id tiebreak, the TreeMap
    * would treat two same-named threads as one key and keep only one stack. For example, two
    * threads named "pool-1" with ids 12 and 15 stay separate entries, with 12 first.
    */
   private static final Comparator threadComparator = new Comparator()
   {
      public final int compare(Object o1, Object o2)
      {
         Thread t1 = (Thread) o1;
         Thread t2 = (Thread) o2;

         int rv = t1.getName().compareTo(t2.getName());
         if (rv == 0)
         {
            rv = ((Long) t1.getId()).compareTo(t2.getId());
         }
         return rv;
      }
   };

   /**
    * Output is the message, then toString, then one frame per line; the exception must be
    * non-null.
    */
   public static String getStacktraceAsString(Throwable exception)
   {
      StackTraceElement[] stackTraceArr = exception.getStackTrace();
      StringBuffer logStr = new StringBuffer(2048);
      logStr.append(exception.getMessage());
      logStr.append("\n");
      logStr.append(exception.toString());
      logStr.append(": at\n");

      // Traces under 9 frames print in full; longer ones drop their last 4 frames. For example, 12
      // frames give lastIndxToPrint 7, so frames 0 to 7 print; 5 frames give 4, so all 5 print.
      // lastIndxToPrint is always below the length, so the trailing "..." is appended in every
      // case.
      int lastIndxToPrint = 0;
      if (stackTraceArr.length < 9) lastIndxToPrint = stackTraceArr.length -1;
      else lastIndxToPrint = stackTraceArr.length -5;

      for (int i = 0 ; i <= Math.min(lastIndxToPrint, stackTraceArr.length);
            i++)
      {
         try
         {
            if (stackTraceArr[i] != null)
            {
               logStr.append(stackTraceArr[i].toString());
            }
            else
               logStr.append("...null...");
         }
         catch (Exception e) {
            logger.log(Level.INFO, "Exception while taking the " +
            "stacktrce...");
         }
         logStr.append("\n");
      }
      if (stackTraceArr.length > lastIndxToPrint)
      {
         logStr.append("...");
      }
      return logStr.toString();
   }

   public static Logger getRootLogger()
   {
      // Follows getParent from the class logger up to its topmost ancestor. If the class logger
      // has no parent, the method returns the class logger itself.
      Logger root = logger.getParent();

      Logger templogger = root;
      while (templogger != null)
      {
         templogger = templogger.getParent();
         if (templogger != null)
         {
            root = templogger;
         }
      }
      if (root == null)
      {
         return logger;
      }
      return root;
   }
   /**
    * Note: ONLY 1 file will be used...
    * @param fileName
    */
   public static void setLoggerToFile(String fileName)
   {
      // Single-file variant. A size of 0 gives FileHandler no size limit, a count of 1 means no
      // rotation, and append false truncates the file.
      setLoggerToFile(fileName, 0,1, false);
   }
   
   /**
    * It can be used with different options of size limit, count and append
    * @param fileName
    * @param size
    * @param count
    * @param append
    */
   public static void setLoggerToFile(String fileName, int size, int count,
         boolean append)
   {
      // Removes handlers from the "global" logger, then closes and removes the root logger's
      // handlers so their files are released. It then resets the LogManager, which clears handlers
      // on every logger. Only after that is the new FileHandler attached to the root logger, so
      // records from any logger that passes them up to the root reach the file.
      Logger globalLog = Logger.getLogger("global");
      Handler temp[] = globalLog.getHandlers();
      for (Handler hdler : temp)
      {
         globalLog.removeHandler(hdler);
      }

      Logger rootLog= getRootLogger();

      Handler hList[] = rootLog.getHandlers();
      for (Handler hdler : hList)
      {
         hdler.close();
      }

      Handler temp1[] = rootLog.getHandlers();
      for (Handler hdler : temp1)
      {
         rootLog.removeHandler(hdler);
      }

      //killing the old one and creating fresh one ......
      LogManager lm = LogManager.getLogManager();
      lm.reset();

      if (!shutdownHookAdded)
      {
         Runtime.getRuntime().addShutdownHook(new ShutdownHandler());
         shutdownHookAdded = true;
      }

      try
      {

         // FileHandler throws for an unusable path, a negative limit or a count below 1. The error
         // also goes to console, because at that point the root logger may have no handler.
         FileHandler fileHdlr = new FileHandler(fileName, size, count, append);
         SimpleFormatter sf = new SimpleFormatter();
         fileHdlr.setFormatter(sf);
         rootLog.addHandler(fileHdlr);

      }
      catch (Exception e)
      {
         console.println("SEVERE exception .... " + e.getMessage());
         logger.log(Level.SEVERE, "Exception", e);
      }

   }
   /**
    * Converts each value with toString and leaves null entries null, so they print as 'null'. The
    * values array itself must be non-null.
    */
   public static void printQuery(String query, Object values[])
   {
      String[] newValues = new String[values.length];
      for (int i=0; i < newValues.length; i++)
      {
         if (values[i] != null)
         {
            newValues[i] = values[i].toString();
         }
      }
      printQuery(query,newValues);
   }
   /**
    * Replaces each ? in turn with the matching value in quotes, and only logs the result. For
    * example, "a=? and b=?" with {"1","x"} logs "a='1' and b='x'". Extra values change nothing
    * once no ? remains, and too few values leave the remaining ? in place. replaceFirst reads its
    * replacement text specially, so a value containing $ or \ can throw; that exception is logged
    * instead of the query.
    */
   public static void printQuery(String query, String values[])
   {

      String temp = query;
      try
      {
         for (int i=0; i < values.length; i++)
         {
            temp = temp.replaceFirst("\\?", new StringBuilder("'")
            .append(values[i])
            .append("'").toString());
         }
         logger.log(Level.INFO, temp);
      }
      catch (Exception e)
      {
         logger.log(Level.INFO, "Exception", e);
      }
   }

}
