/*
 * Streams an XML document through SAX while keeping the current element path, such as
 * "root/item/name/", and the nesting depth. Each end tag stores its path and text in dataMap. When
 * the closing element's depth (root = 1) is one of the configured levels, the callback gets the
 * path and the whole map. dataMap is cleared only when a root element starts, so a callback sees
 * every path recorded so far, with repeated paths holding their latest text. The file overload
 * skips empty files and closes its stream, then delegates to the stream overload, which sets the
 * callback and resets depth. One instance carries this state, so it should run one parse at a
 * time.
 */
package com.rennero.raymedi.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/*
 * Generic SAX parser to parse xml file(s).
 * Parses xml file and keeps track of the xml tag path.
 * 
 * When an element ends at one of the levels passed to the constructor,
 * the parser invokes the provided callback with the tag path and the collected data.
 * 
 *  You can use this class to extract from any xml input data.
 */

public class GenericXmlSAXParser extends DefaultHandler {

	private static Logger logger = Logger.getLogger("GenericXmlSAXParser.class");
   private String elementName = "";   
   private String textContent = "";
   
   /**
    * Set only by the file overload, so it stays set for later stream parses on the same instance.
    */
   private String xmlPath=null;
   private StringBuilder tagPath = new StringBuilder(500);

   private int depth = 0;

   /**
    * Maps each tag path to the text of the last element closed at that path.
    */
   private HashMap dataMap = new HashMap();

   
   private GenericXmlSAXParserCallbackInterface callback = null;
   
   /**
    * Depths whose closing elements trigger the callback; root elements are depth 1.
    */
   public  ArrayList<Integer> levels;

   public GenericXmlSAXParser()  {
	   levels = new ArrayList(2);
	   levels.add(1); // default to first root level
	   levels.add(2); // & the level below it
   }

   
   /**
    * "2,3" gives levels [2, 3]; parseInt rejects spaces and non-numbers with
    * NumberFormatException.
    */
   public GenericXmlSAXParser(String trigger_levels)  {
	   String[] trigger_level_list = trigger_levels.split(",");
	   levels = new ArrayList(trigger_level_list.length);
	   for(int i=0;i<trigger_level_list.length;i++) {
		   levels.add(Integer.parseInt(trigger_level_list[i]));
	   }
   }

public void parseXML(String xmlfilename, boolean validate, GenericXmlSAXParserCallbackInterface handlerobj) throws Exception {
	
	this.xmlPath = xmlfilename; // to print the same in the timing log
	
	// check for empty file
	File ff = new File(xmlfilename);
	long len = ff.length();
	// File.length is also 0 for a missing file, so that case returns without parsing or calling
	// back.
	if(len == 0) {
		return;
	}
	InputStream is = null;
	
	try {
		is = new FileInputStream(ff);
		// The stream is always closed in finally, and exceptions still reach the caller.
		parseXML(is, validate, handlerobj);
	}
	catch(Exception ex) {
		throw ex;
	} finally {
		if(is!=null) {
			try {
				is.close();
			}
			catch (Exception e ) {
				logger.log(Level.INFO,"Exception",e);
			}
		}
	}


	return;
}

public void parseXML(InputStream is, boolean validate, GenericXmlSAXParserCallbackInterface handlerobj) throws Exception {

callback = handlerobj;

// Depth is reset so a parse aborted earlier does not shift the levels of this one.
depth = 0;
try {
	SAXParserFactory factory;
	factory = SAXParserFactory.newInstance();
	factory.setValidating(validate);
	// do not resolve external entities
	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	
	long lTime1 = System.currentTimeMillis();	
	SAXParser saxParser = factory.newSAXParser();
	saxParser.parse(is, this); 
	long lTime2 = System.currentTimeMillis();
	
	logger.log(Level.INFO,"Start Time : "+new Date(lTime1));
	logger.log(Level.INFO,"End Time : "+new Date(lTime2));
	
	if(xmlPath!=null){
		logger.log(Level.INFO,"Total Time Taken "+(lTime2-lTime1)+" ms for "+xmlPath);
	}else{
	
		logger.log(Level.INFO,"Total Time Taken "+(lTime2-lTime1)+" ms.");
	}
} catch (SAXException ex) {	
	logger.log(Level.INFO,"Exception",ex);
	throw ex;
}catch (ParserConfigurationException ex) {	
	logger.log(Level.INFO,"Exception",ex);
	throw ex;
}catch (IOException ex) {	
	logger.log(Level.INFO,"Exception",ex);
	throw ex;
}

}

  	private static final char[] separatorChars =  "/".toCharArray(); 
	

   @Override
   public final void startElement(String namespaceURI, String sName, String qName, Attributes attrs) throws SAXException {
      elementName = qName.trim();
      tagPath.append(elementName);
      tagPath.append(separatorChars);
      // Text before a child element is dropped: for <a>x<b>y</b>z</a>, "a/b/" maps to "y" and "a/"
      // maps to "z".
      textContent="";
      if (depth == 0) {
    	  dataMap.clear();
      }
      ++depth;
   }
      

   @Override
   public final void characters(char buf[], int offset, int len) {
      String s = new String(buf, offset, len);
      // SAX may deliver one text node in several chunks, so the chunks are joined.
      textContent = textContent + s;
   }
      

   @Override
   public final void endElement(String namespaceURI, String sName, String qName) throws SAXException {

      dataMap.put(tagPath.toString(), textContent);

        // depth still counts the closing element here, so with the default levels the root and its
        // direct children trigger.
        if(levels.indexOf(depth) >= 0) {
        	try {
        		callback.parseDataCallback(tagPath.toString(), dataMap);
        	}
        	catch(Exception ex) {
        		logger.log(Level.INFO," element_level="+depth);
        		logger.log(Level.INFO,"xmltag="+tagPath);
        		logger.log(Level.INFO,"hmap="+dataMap);
        		logger.log(Level.INFO,"Exception",ex);
        		// Wrapping the callback's failure in SAXException stops the parse and sends it
        		// through parseXML's rethrow.
        		throw new SAXException(ex);
        	}
        }
      
      
      // Cuts the path at the last "<qName>/", so closing "b" in "a/b/" leaves "a/".
      tagPath.setLength(tagPath.lastIndexOf(qName+"/"));
      textContent="";
      --depth;
   }

public static void main (String argv []) {
	
	logger.log(Level.INFO,"Usage: java GenericXmlSAXParser xmlfile");
	
	GenericXmlSAXParser spe = new GenericXmlSAXParser();

   try {
	   Mytest mytest = new Mytest();
   spe.parseXML(argv[0], false, mytest);
   }
   catch (Exception ex) {
	   logger.log(Level.INFO,"Exception",ex);
       System.exit(1);
   }

   // Exits with 0 after a successful parse and with 1 on any exception.
   System.exit(0);

   
}
}
