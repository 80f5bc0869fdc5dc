/*
 * Exports rows from a few database tables into XML files under ../sqlscript/cs, one kind of file
 * for each command-line choice. main reads the product code from ConnectionUtil, maps it to a
 * database name, opens a jTDS SQL Server connection and passes it to the generate method chosen by
 * the single argument. Each generate method works out the output path, opens a FileWriter into the
 * shared static writer field, and calls writeKeyTableXml or writeProfileTableXml once per table.
 * Those helpers query the table and append one table element whose row elements carry the column
 * values as attributes. The three file-writing generate methods close the connection they are
 * given, so one connection serves one command.
 */
package com.rennero.raymedi.common.util;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds no instance state. The only state is the three static fields, and each file-writing
 * generate method reassigns writer, so two such calls running at the same time would share and
 * overwrite it.
 */
public class POSDefaultGen 
{
  /**
   * The logger is named by the literal text shown, not derived from the class object, so logging
   * configuration has to refer to that exact string.
   */
  private static Logger logger=Logger.getLogger("POSDefaultGen.class");
  /**
   * Each generate method assigns this just before its helper calls and also passes it to them as
   * an argument. Between runs it keeps pointing at the last writer created, whether or not that
   * writer has been closed.
   */
  private static FileWriter writer = null;
  /**
   * This is the platform path separator, "/" on Linux and "\" on Windows. Every output path is
   * built from it relative to the parent of the working directory, for example ../sqlscript/cs on
   * Linux.
   */
  private static String fileSeparator = System.getProperty("file.separator");

  /**
   * Logs the accepted command words for the Linux shell launcher and the Windows batch launcher at
   * INFO level, so they appear only where INFO output is shown. main calls this on a wrong
   * argument count, on help and on any unknown word. The words pos_defaultdb and help are accepted
   * by main but do not appear in this list.
   */
  private static void logUsage()
  {
    logger.log(Level.INFO,"USAGE : ");
    logger.log(Level.INFO,"Function Type           --> [    Linux          ][    Windows      ]   param");
    logger.log(Level.INFO,"---------------------------------------------------------------------------------------");
    logger.log(Level.INFO,"Function Key         \t--> [sh posdefaultgen.sh][posdefaultgen.bat] pos_functionkey   ");
    logger.log(Level.INFO,"Print Profile           --> [sh posdefaultgen.sh][posdefaultgen.bat] pos_printprofile  ");
    logger.log(Level.INFO,"Category         \t\t--> [sh posdefaultgen.sh][posdefaultgen.bat] pos_category\t   ");
    logger.log(Level.INFO,"Menu\t     \t\t\t--> [sh posdefaultgen.sh][posdefaultgen.bat] pos_menu\t\t   ");
    logger.log(Level.INFO,"Defaults\t\t\t\t--> [sh posdefaultgen.sh][posdefaultgen.bat] pos_defaults      ");
  }

  /**
   * Writes function_key and procedure_value into one XML file and returns 1, or 0 if an exception
   * reaches the catch block. With baseProduct null the file is
   * ../sqlscript/cs/functionkeys_cs.xml. Otherwise a per-product folder is used, so RPOS7 gives
   * ../sqlscript/cs/RPOS7/functionkeys_cs.xml. Once the try block is entered, the connection is
   * closed before returning, so callers must not reuse it afterwards.
   */
  public int generateFunctionKey(Connection connection,String baseProduct)throws Exception
  {
    // Stays 1 unless the catch below runs.
    int status = 1;
    // This default path applies only when baseProduct is null.
    String xmlFilePath = ".."+fileSeparator+"sqlscript"+fileSeparator+"cs"+fileSeparator+"functionkeys_cs.xml";

    // A non-null product switches output to a folder named after it. main always passes a non-null
    // product, because it exits earlier for a null one.
    if(baseProduct != null)
    {
      String folderPath = ".."+fileSeparator+"sqlscript"+fileSeparator+"cs"+fileSeparator+baseProduct;

      File directory = new File(folderPath);
      // mkdir creates only the last path element, so ../sqlscript/cs must already exist. If it
      // does not, mkdir returns false without an exception, and createNewFile below throws an
      // IOException. That exception propagates to the caller before the try, so the finally block
      // that closes the connection is not reached.
      if( ! directory.exists()) {
        directory.mkdir();
      }

      xmlFilePath = folderPath+fileSeparator+"functionkeys_cs.xml" ;
      File file = new File(xmlFilePath);
      // An existing file is left in place here, but the FileWriter below truncates it, so each run
      // replaces the previous contents.
      if(!file.exists())
        file.createNewFile();
    }

    try {
      // FileWriter uses the platform default charset and starts from an empty file. The new writer
      // is stored in the static field and also passed to each helper call.
      writer =new FileWriter(xmlFilePath);
      logger.log(Level.INFO,"File Path : "+ xmlFilePath);
      logger.log(Level.INFO," Generate Function Keys");
      // function_key is written first, so its table element comes before procedure_value in the
      // file. The file holds two sibling table elements and no enclosing root element.
      writeKeyTableXml(connection,"function_key",writer);

      logger.log(Level.INFO," Generate Procedure Value");
      writeKeyTableXml(connection,"procedure_value",writer);  

      // Closing flushes the buffered text to disk. This line runs only when both helpers return
      // normally.
      writer.close();
    }
    catch(Exception e)
    {
      // Reached for I/O failures and for anything the helpers rethrow. A SQLException inside a
      // helper is logged there and never arrives here, so a query failure can still end with
      // status 1.
      logger.log(Level.SEVERE,"Exception reason :"+e);
      logger.log(Level.INFO, "Exception", e);
      status = 0;
    }
    finally {
      // The connection is closed here whatever the outcome, so it belongs to this method once
      // passed in. main's later close on the same connection has no effect, because closing an
      // already closed JDBC connection is a no-op.
      if(connection != null){
        try{connection.close();}catch(Exception ce){logger.log(Level.INFO, "Exception", ce);}
      }
    }
    return status;
  }

  /**
   * Appends one table element for function_key or procedure_value. It builds a SELECT over the
   * whole table, writes an opening table tag naming the key and field list, writes one
   * self-closing row element per record ending with CRLF, then writes the closing tag. The opening
   * tag is not followed by a line break, so the first row sits on the same line. Table names are
   * compared ignoring case.
   */
  private static void writeKeyTableXml(Connection connection,String tableName, FileWriter writer) throws Exception {
    ResultSet result = null;
    StringBuilder sb = new StringBuilder(200);

    try {
      // The table name is placed directly into the SQL text. Both generate methods pass only fixed
      // literal names here.
      sb.append("SELECT * FROM  ");
      sb.append(tableName);

      // ORDER BY fixes the order in which rows appear in the file: by screen first, then by key
      // within each screen. For example, two keys on the same screen are listed sorted by their
      // program value.
      if(tableName.equalsIgnoreCase("function_key")) {
        sb.append(" ORDER BY FK_DSM_SCREEN,FK_PRG_VALUE");
      }
      else if(tableName.equalsIgnoreCase("procedure_value"))
        sb.append(" ORDER BY  PV_DSM_SCREEN,PV_CODE");

      // The result set is read forward once by the loop below and closed before the method
      // returns.
      result = DatabaseUtil.getResultSet(connection,sb.toString());

      // The opening tag is written before the loop, so it appears even when the query returns no
      // rows. pk_check_ignore is written only on procedure_value.
      if(tableName.equalsIgnoreCase("function_key"))
        writer.append("<table name=\"function_key\"  delete_undefined_records=\"true\"  pk=\"FK_PRG_VALUE\" field_list=\"FK_DSM_SCREEN,FK_SHIFT_KEY_VALUE,FK_KEY_VALUE\" update_exception_list=\"\">");
      else if(tableName.equalsIgnoreCase("procedure_value"))
        writer.append("<table name=\"procedure_value\" pk=\"PV_CODE\" delete_undefined_records=\"true\" field_list=\"PV_DSM_SCREEN,PV_NAME,PV_NAME_DISPLAY\" update_exception_list=\"\" pk_check_ignore=\"true\">");
      // Columns are looked up by label. JDBC matches labels case-insensitively, so the lowercase
      // names used here match however the database spells the columns.
      while(result.next())
      {
        // The branch is chosen by table name for every row, so each record uses the layout that
        // matches the table tag written above.
        if(tableName.equalsIgnoreCase("function_key"))
        {
          // function_key values go into the attributes as read, without XmlUtil.escapeXml. A null
          // column is written as the text null, because Java string concatenation renders a null
          // reference that way.
          String fkey = result.getString("fk_prg_value");
          String dsmScreen=result.getString("fk_dsm_screen");
          String shiftKeyValue=result.getString("fk_shift_key_value");
          String keyValue = result.getString("fk_key_value");
          writer.append("<row FK_PRG_VALUE=\""+fkey+"\"");
          writer.append(" FK_DSM_SCREEN=\""+dsmScreen+"\"");
          writer.append(" FK_SHIFT_KEY_VALUE=\""+shiftKeyValue+"\"");
          writer.append(" FK_KEY_VALUE=\""+keyValue+"\"");
          writer.append("/>").append("\r\n");
        }
        else if(tableName.equalsIgnoreCase("procedure_value"))
        {
          // PV_CODE is the one procedure_value column written without the escape call.
          String code = result.getString("pv_code");
          // The +"" turns a null column into the string "null" before escaping, so escapeXml never
          // receives null. For example, a null display name is written as PV_NAME_DISPLAY="null".
          String dsm_screen=XmlUtil.escapeXml(result.getString("pv_dsm_screen")+"");
          String name = XmlUtil.escapeXml(result.getString("pv_name")+"");
          String display_name = XmlUtil.escapeXml(result.getString("pv_name_display")+"");
          writer.append("<row PV_CODE=\""+code+"\"");
          writer.append(" PV_DSM_SCREEN=\""+dsm_screen+"\"");
          writer.append(" PV_NAME=\""+name+"\"");
          writer.append(" PV_NAME_DISPLAY=\""+display_name+"\"");
          writer.append("/>").append("\r\n");
        }
      }
      // The closing tag follows the last row even when the query returned none, which produces an
      // empty table element.
      writer.append("</table>").append("\r\n");
      // Setting result to null after a normal close tells the finally block there is nothing left
      // to close. The close in the finally block therefore runs only when the loop or a write
      // stopped early.
      result.close();
      result= null;

    } catch(SQLException e){
      // A SQLException, such as a column label that does not exist, is logged and swallowed here.
      // The table element written so far is left without its closing tag, and the caller continues
      // with its next table. IOExceptions from the writer are not caught here and reach the
      // caller.
      logger.log(Level.SEVERE,"Exception reason :"+e);
    } finally {
      try {
        // This check is true only when an exception skipped the normal close above.
        if(result!=null)
          result.close();
      }catch(Exception e){logger.log(Level.SEVERE,"Exception reason :"+e);}
    }

  }

  /**
   * Writes med_category_hdr and med_category_dtl into one file through writeProfileTableXml, using
   * the same folder creation, status and connection-closing rules as generateFunctionKey. The
   * default file is ../sqlscript/cs/Category.xml, while the per-product file is named
   * CategoryXml.xml, for example ../sqlscript/cs/RPOS6/CategoryXml.xml.
   */
  public int generateCategory(Connection connection,String baseProduct)throws Exception {

    int status = 1;
    String xmlFilePath = ".."+fileSeparator+"sqlscript"+fileSeparator+"cs"+fileSeparator+"Category.xml";

    if(baseProduct != null)
    {
      String folderPath = ".."+fileSeparator+"sqlscript"+fileSeparator+"cs"+fileSeparator+baseProduct;

      File directory = new File(folderPath);
      // As in generateFunctionKey, only the last folder level is created, so the parent path must
      // already exist.
      if( ! directory.exists()) {
        directory.mkdir();
      }

      // The per-product file name differs from the default Category.xml above, so anything reading
      // these files must look for both names.
      xmlFilePath = folderPath+fileSeparator+"CategoryXml.xml" ;
      File file = new File(xmlFilePath);
      if(!file.exists())
        file.createNewFile();
    }

    try {
        // The static writer is replaced by a new FileWriter for this file, which truncates any
        // earlier contents.
        writer =new FileWriter(xmlFilePath);
        logger.log(Level.INFO,"File Path : "+ xmlFilePath);

        logger.log(Level.INFO," Generate CategoryXml");
        // The header table is written before the detail table, and that order sets their order in
        // the file.
        writeProfileTableXml(connection,"med_category_hdr",writer);
        writeProfileTableXml(connection,"med_category_dtl",writer);

        // Closing flushes the XML to disk. This line runs only when both helper calls return
        // normally.
        writer.close();
    }
    catch(Exception e)
    {
      // Status 0 means an exception reached this catch. SQL errors logged inside
      // writeProfileTableXml still leave status at 1.
      logger.log(Level.SEVERE,"Exception reason :"+e);
      logger.log(Level.INFO, "Exception", e);
      status = 0;
    }
    finally {
      // The connection is closed on every path that entered the try, as in the other file-writing
      // generate methods.
      if(connection != null){
        try{connection.close();}catch(Exception ce){logger.log(Level.INFO, "Exception", ce);}
      }
    }
    return status;

  }
  
  /**
   * Writes the print profile tables, med_prn_plain_dtl first and then med_prn_profile, into
   * Printprofile.xml. The file is ../sqlscript/cs/Printprofile.xml when baseProduct is null, and
   * otherwise sits inside the per-product folder. The return value and connection handling match
   * generateFunctionKey.
   */
  public int generatePrintprofile(Connection connection,String baseProduct)throws Exception {
    int status = 1;
    String xmlFilePath = ".."+fileSeparator+"sqlscript"+fileSeparator+"cs"+fileSeparator+"Printprofile.xml";

    if(baseProduct != null)
    {
      String folderPath = ".."+fileSeparator+"sqlscript"+fileSeparator+"cs"+fileSeparator+baseProduct;

      // Only the product folder itself is created, so ../sqlscript/cs must already exist or
      // createNewFile throws before the try.
      File directory = new File(folderPath);
      if( ! directory.exists()) {
        directory.mkdir();
      }

      xmlFilePath = folderPath+fileSeparator+"Printprofile.xml" ;
      File file = new File(xmlFilePath);
      if(!file.exists())
        file.createNewFile();
    }

    try {
        // Replaces the static writer and truncates any existing Printprofile.xml.
        writer =new FileWriter(xmlFilePath);
        logger.log(Level.INFO,"File Path : "+ xmlFilePath);
        logger.log(Level.INFO," Generate Printprofile");
        // This call order fixes the file layout: the plain detail table element comes before the
        // profile table element.
        writeProfileTableXml(connection,"med_prn_plain_dtl",writer);
        writeProfileTableXml(connection,"med_prn_profile",writer);

        writer.close();
    }
    catch(Exception e)
    {
      // Status 0 is returned only for exceptions that leave a helper. SQLExceptions are handled
      // inside writeProfileTableXml.
      logger.log(Level.SEVERE,"Exception reason :"+e);
      logger.log(Level.INFO, "Exception", e);
      status = 0;
    }
    finally {
      // The connection is closed here whether or not writing succeeded.
      if(connection != null){
        try{connection.close();}catch(Exception ce){logger.log(Level.INFO, "Exception", ce);}
      }
    }
    return status;
  }
  
  public int generarteMenu(Connection connection,String baseProduct)throws Exception {

    return 0;
  }
  public int generarteDefaults(Connection connection,String baseProduct)throws Exception {
    
    return 0;
  }
 public int generarteDefaultDb(Connection connection,String baseProduct)throws Exception {
    
    return 0;
  }
  
  /**
   * Dumps the whole named table using a SELECT with no ORDER BY, so row order is whatever the
   * database returns. Row layouts exist only for med_prn_plain_dtl and med_prn_profile. Each
   * record becomes a single row element whose attributes are appended one column at a time and
   * closed with "/>" and CRLF. Error handling and result-set closing work as in writeKeyTableXml.
   */
  private static void writeProfileTableXml(Connection connection,String tableName, FileWriter writer) throws Exception {
    ResultSet result = null;
    StringBuilder sb = new StringBuilder(200);
    try {
      sb.append("SELECT * FROM  ");
      sb.append(tableName);
      // Unlike writeKeyTableXml, no ORDER BY is appended, so two runs against the same data may
      // list rows in a different order.
      result = DatabaseUtil.getResultSet(connection,sb.toString());
      // The opening tag is chosen by table name and written before the loop, so it appears even
      // when no rows come back. No line break follows it.
      if(tableName.equalsIgnoreCase("med_prn_plain_dtl"))
        writer.append("<table name=\"med_prn_plain_dtl\"  delete_undefined_records=\"true\"  pk=\"FK_PRG_VALUE\" field_list=\"FK_DSM_SCREEN,FK_SHIFT_KEY_VALUE,FK_KEY_VALUE\" update_exception_list=\"\">");
      else if(tableName.equalsIgnoreCase("med_prn_profile"))
        writer.append("<table name=\"med_prn_profile\" pk=\"PV_CODE\" delete_undefined_records=\"true\" field_list=\"PV_DSM_SCREEN,PV_NAME,PV_NAME_DISPLAY\" update_exception_list=\"\" pk_check_ignore=\"true\">");
      // Each getString looks up a column label case-insensitively. A label missing from the table
      // throws a SQLException, which ends the whole table at the catch below and leaves the
      // current row unterminated.
      while(result.next())
      {
        if(tableName.equalsIgnoreCase("med_prn_plain_dtl"))
        {

          // Attributes are written in the order the columns are read. XML allows spaces around the
          // equals sign, as in mpp_col_id = or MPP_COL_NAME= , so parsers read these values
          // normally.
          String mpp_colId =result.getString("mpp_col_id");
          writer.append("<row mpp_col_id =\""+mpp_colId+"\"");
          // Every value in this branch is inserted as read, except the two query columns. A null
          // column becomes the text null through string concatenation.
          String MPP_COL_TYPE=result.getString("MPP_COL_TYPE");
          writer.append("  MPP_COL_TYPE=\""+MPP_COL_TYPE+"\"");
          String MPP_COL_NAME= result.getString("MPP_COL_NAME");
          writer.append("  MPP_COL_NAME= \""+MPP_COL_NAME+"\"");
          String MPP_COL_X= result.getString("MPP_COL_X");
          writer.append("  MPP_COL_X= \""+MPP_COL_X+"\"");
          String MPP_COL_Y= result.getString("MPP_COL_Y");
          writer.append("  MPP_COL_Y= \""+MPP_COL_Y+"\"");

          String MPP_COL_TAG= result.getString("MPP_COL_TAG");
          writer.append("  MPP_COL_TAG= \""+MPP_COL_TAG+"\"");

          String MPP_COL_POS= result.getString("MPP_COL_POS");
          writer.append("  MPP_COL_POS= \""+MPP_COL_POS+"\"");

          String  mpp_Field_name=result.getString("mpp_Field_name");
          writer.append("  mpp_Field_name= \""+mpp_Field_name+"\"");

          String MPP_PROFILE =result.getString("MPP_PROFILE");
          writer.append("  MPP_PROFILE= \""+MPP_PROFILE+"\"");

          String MPP_COL_NAMELng=result.getString("MPP_COL_NAMELng");
          writer.append("  MPP_COL_NAMELng= \""+MPP_COL_NAMELng+"\"");

          String MPP_Field_Width=result.getString("MPP_Field_Width");
          writer.append("  MPP_Field_Width= \""+MPP_Field_Width+"\"");

          String MPP_CONTROL_INDEX=result.getString("MPP_CONTROL_INDEX");
          writer.append("  MPP_CONTROL_INDEX= \""+MPP_CONTROL_INDEX+"\"");

          String Local_Language_Caption=result.getString("Local_Language_Caption");
          writer.append("  Local_Language_Caption= \""+Local_Language_Caption+"\"");

          String  MPP_CONTROL_TYPE=result.getString("MPP_CONTROL_TYPE");
          writer.append("  MPP_CONTROL_TYPE= \""+MPP_CONTROL_TYPE+"\"");

          String FontName=result.getString("FontName");
          writer.append("  FontName= \""+FontName+"\"");

          String TextAlignment=result.getString("TextAlignment");
          writer.append("  TextAlignment= \""+TextAlignment+"\"");

          String TextBold=result.getString("TextBold");
          writer.append("  TextBold= \""+TextBold+"\"");

          String  TextItalic =result.getString("TextItalic");
          writer.append("  TextItalic= \""+TextItalic+"\"");

          String TextUnderLine=result.getString("TextUnderLine");
          writer.append("  TextUnderLine= \""+TextUnderLine+"\"");

          String TotalArea=result.getString("TotalArea");
          writer.append("  TotalArea= \""+TotalArea+"\"");

          String AutoId  =result.getString("AutoId");
          writer.append("  AutoId= \""+AutoId+"\"");

          String DateTimeFormat=result.getString("DateTimeFormat");
          writer.append("  DateTimeFormat= \""+DateTimeFormat+"\"");

          String Draft_Col_X=result.getString("Draft_Col_X");
          writer.append("  Draft_Col_X= \""+Draft_Col_X+"\"");

          String Draft_Col_Y=result.getString("Draft_Col_Y");
          writer.append("  Draft_Col_Y= \""+Draft_Col_Y+"\"");

          String Draft_TotalArea=result.getString("Draft_TotalArea");
          writer.append("  Draft_TotalArea= \""+Draft_TotalArea+"\"");

          String DetailFindCode=result.getString("DetailFindCode");
          writer.append("  DetailFindCode= \""+DetailFindCode+"\"");

          String RemaindItem=result.getString("RemaindItem");
          writer.append("  RemaindItem= \""+RemaindItem+"\"");

          String  UOMGroupField=result.getString("UOMGroupField");
          writer.append("  UOMGroupField= \""+UOMGroupField+"\"");

          String  ItemTamilFieldName=result.getString("ItemTamilFieldName");
          writer.append("  ItemTamilFieldName= \""+ItemTamilFieldName+"\"");

          String IfIsQuery=result.getString("IfIsQuery");
          writer.append("  IfIsQuery= \""+IfIsQuery+"\"");

          // QueryLine is one of only two columns in this branch passed through XmlUtil.escapeXml.
          // The +"" first turns a null value into "null", so the escape call never sees null.
          String QueryLine=XmlUtil.escapeXml(result.getString("QueryLine")+"");
          writer.append("  QueryLine= \""+QueryLine+"\"");

          String FillterKeyField=result.getString("FillterKeyField");
          writer.append("  FillterKeyField= \""+FillterKeyField+"\"");

          String NumberFormat=result.getString("NumberFormat");
          writer.append("  NumberFormat= \""+NumberFormat+"\"");

          String  EscDraftFont=result.getString("EscDraftFont");
          writer.append("  EscDraftFont= \""+EscDraftFont+"\"");

          String NotoWordFieldName=result.getString("NotoWordFieldName");
          writer.append("  NotoWordFieldName= \""+NotoWordFieldName+"\"");

          String NotoWordField=result.getString("NotoWordField");
          writer.append("  NotoWordField= \""+NotoWordField+"\"");

          String FontSize=result.getString("FontSize");
          writer.append("  FontSize= \""+FontSize+"\"");

          String PageNo=result.getString("PageNo");
          writer.append("  PageNo= \""+PageNo+"\"");

          String ProfileType =result.getString("ProfileType");
          writer.append("  ProfileType= \""+ProfileType+"\"");

          String HideNullValueFieldId=result.getString("HideNullValueFieldId");
          writer.append("  HideNullValueFieldId= \""+HideNullValueFieldId+"\"");

          String FontId=result.getString("FontId");
          writer.append("  FontId= \""+FontId+"\"");

          // Encrypt and EncryptPassword are copied into the XML as plain attribute values, the
          // same as every other column here.
          String Encrypt =result.getString("Encrypt");
          writer.append("  Encrypt= \""+Encrypt+"\"");

          String EncryptPassword=result.getString("EncryptPassword");
          writer.append("  EncryptPassword= \""+EncryptPassword+"\"");

          String LLangFontName=result.getString("LLangFontName");
          writer.append("  LLangFontName= \""+LLangFontName+"\"");

          String IfIsPrint=result.getString("IfIsPrint");
          writer.append("  IfIsPrint= \""+IfIsPrint+"\"");

          String DataFrom=result.getString("DataFrom");
          writer.append("  DataFrom= \""+DataFrom+"\"");

          String LineFormat=result.getString("LineFormat");
          writer.append("  LineFormat= \""+LineFormat+"\"");

          String  FontColor=result.getString("FontColor");
          writer.append("  FontColor= \""+FontColor+"\"");

          String PFType =result.getString("PFType");
          writer.append("  PFType= \""+PFType+"\"");

          String PFFuntionID=result.getString("PFFuntionID");
          writer.append("  PFFuntionID= \""+PFFuntionID+"\"");

          String TotalAreaXval=result.getString("TotalAreaXval");
          writer.append("  TotalAreaXval= \""+TotalAreaXval+"\"");

          String FunctionFieldName=result.getString("FunctionFieldName");
          writer.append("  FunctionFieldName= \""+FunctionFieldName+"\"");

          String OldAutoId=result.getString("OldAutoId");
          writer.append("  OldAutoId= \""+OldAutoId+"\"");

          String IfIsLangField=result.getString("IfIsLangField");
          writer.append("  IfIsLangField= \""+IfIsLangField+"\"");

          String  ControlWidth=result.getString("ControlWidth");
          writer.append("  ControlWidth= \""+ControlWidth+"\"");

          String  AutoSlNo=result.getString("AutoSlNo");
          writer.append("  AutoSlNo= \""+AutoSlNo+"\"");

          String  ColSum=result.getString("ColSum");
          writer.append("  ColSum= \""+ColSum+"\"");

          String  ControlHeight=result.getString("ControlHeight");
          writer.append("  ControlHeight= \""+ControlHeight+"\"");

          String  ImagePath =result.getString("ImagePath");
          writer.append("  ImagePath= \""+ImagePath+"\"");

          String  PageAlignment=result.getString("PageAlignment");
          writer.append("  PageAlignment= \""+PageAlignment+"\"");

          String  CreatedDate=result.getString("CreatedDate");
          writer.append("  CreatedDate= \""+CreatedDate+"\"");

          String ElementActive=result.getString("ElementActive");
          writer.append("  ElementActive= \""+ElementActive+"\"");

          String RoundNumberVisble =result.getString("RoundNumberVisble");
          writer.append("  RoundNumberVisble= \""+RoundNumberVisble+"\"");

          String  RoundNumberValue=result.getString("RoundNumberValue");
          writer.append("  RoundNumberValue= \""+RoundNumberValue+"\"");

          String  FieldWordWrap=result.getString("FieldWordWrap");
          writer.append("  FieldWordWrap= \""+FieldWordWrap+"\"");

          String DosPrintWidth=result.getString("DosPrintWidth");
          writer.append("  DosPrintWidth= \""+DosPrintWidth+"\"");

          String  DuplicateLabel=result.getString("DuplicateLabel");
          writer.append("  DuplicateLabel= \""+DuplicateLabel+"\"");

          String WordSplit=result.getString("WordSplit");
          writer.append("  WordSplit= \""+WordSplit+"\"");

          String  WordSplitSymbol=result.getString("WordSplitSymbol");
          writer.append("  WordSplitSymbol= \""+WordSplitSymbol+"\"");

          String CreateFunctionField=result.getString("CreateFunctionField");
          writer.append("  CreateFunctionField= \""+CreateFunctionField+"\"");

          String BarCodeId=result.getString("BarCodeId");
          writer.append("  BarCodeId= \""+BarCodeId+"\"");

          String  WordWrapLineSpace=result.getString("WordWrapLineSpace");
          writer.append("  WordWrapLineSpace= \""+WordWrapLineSpace+"\"");

          String  CreateFunctionFieldMerge=result.getString("CreateFunctionFieldMerge");
          writer.append("  CreateFunctionFieldMerge= \""+CreateFunctionFieldMerge+"\"");

          String WordsShow=result.getString("WordsShow");
          writer.append("  WordsShow= \""+WordsShow+"\"");

          String DrawMode=result.getString("DrawMode");
          writer.append("  DrawMode= \""+DrawMode+"\"");

          String DrawWidth=result.getString("DrawWidth");
          writer.append("  DrawWidth= \""+DrawWidth+"\"");

          String DrawStyle=result.getString("DrawStyle");
          writer.append("  DrawStyle= \""+DrawStyle+"\"");

          String FillStyle=result.getString("FillStyle");
          writer.append("  FillStyle= \""+FillStyle+"\"");

          String FillColor=result.getString("FillColor");
          writer.append("  FillColor= \""+FillColor+"\"");

          String BackColor=result.getString("BackColor");
          writer.append("  BackColor= \""+BackColor+"\"");

          String DetailDontPrintRepeatedValue=result.getString("DetailDontPrintRepeatedValue");
          writer.append("  DetailDontPrintRepeatedValue= \""+DetailDontPrintRepeatedValue+"\"");

          String Split_LMR_Function=result.getString("Split_LMR_Function");
          writer.append("  Split_LMR_Function= \""+Split_LMR_Function+"\"");

          String FieldDescription=result.getString("FieldDescription");
          writer.append("  FieldDescription= \""+FieldDescription+"\"");

          String UseCamaFormat=result.getString("UseCamaFormat");
          writer.append("  UseCamaFormat= \""+UseCamaFormat+"\"");

          String FieldIndex=result.getString("FieldIndex");
          writer.append("  FieldIndex= \""+FieldIndex+"\"");

          // This is the second escaped column. After it the row is closed with /> and CRLF, so
          // each record fills exactly one line of the file.
          String UOMQueryLine=XmlUtil.escapeXml(result.getString("UOMQueryLine")+"");
          writer.append("  UOMQueryLine= \""+UOMQueryLine+"\"");
          writer.append("/>").append("\r\n");
        }
        else if(tableName.equalsIgnoreCase("med_prn_profile"))
        {
          // Profile rows start with ProfileType. The append order decides attribute order in the
          // file but not meaning, since XML attributes are unordered.
          String ProfileType=result.getString("ProfileType");
          writer.append("<row  ProfileType = \""+ProfileType+"\"");

          String Mpn_profile_code=result.getString("MPN_PROFILE_CODE");
          writer.append(" MPN_PROFILE_CODE = \""+Mpn_profile_code+"\"");

          String Mpn_Profile_Name=result.getString("MPN_PROFILE_NAME");
          writer.append(" MPN_PROFILE_NAME= \""+Mpn_Profile_Name+"\"");

          String MPN_PROFILE_DESC=result.getString("MPN_PROFILE_DESC");
          writer.append(" MPN_PROFILE_DESC= \""+MPN_PROFILE_DESC+"\"");

          String MPN_Form_Name=result.getString("MPN_FORM_NAME");
          writer.append(" MPN_FORM_NAME= \""+MPN_Form_Name+"\"");

          String PaperWidth=result.getString("PaperWidth");
          writer.append(" PaperWidth= \""+PaperWidth+"\"");

          String PaperHeight=result.getString("PaperHeight");
          writer.append(" PaperHeight= \""+PaperHeight+"\"");

          String HDFWidth=result.getString("HDFWidth");
          writer.append(" HDFWidth= \""+HDFWidth+"\"");

          String PHedHeightTop=result.getString("PHedHeightTop");
          writer.append(" PHedHeightTop= \""+PHedHeightTop+"\"");

          String PHedHeight=result.getString("PHedHeight");
          writer.append(" PHedHeight= \""+PHedHeight+"\"");

          String HedHeightTop=result.getString("HedHeightTop");
          writer.append(" HedHeightTop= \""+HedHeightTop+"\"");

          String HedHeight=result.getString("HedHeight");
          writer.append(" HedHeight= \""+HedHeight+"\"");

          String DetHeightTop=result.getString("DetHeightTop");
          writer.append(" DetHeightTop= \""+DetHeightTop+"\"");

          String DetHeight=result.getString("DetHeight");
          writer.append(" DetHeight= \""+DetHeight+"\"");

          String FootHeightTop=result.getString("FootHeightTop");
          writer.append(" FootHeightTop= \""+FootHeightTop+"\"");

          String FootHeight=result.getString("FootHeight");
          writer.append(" FootHeight= \""+FootHeight+"\"");

          String ShowPageHeader=result.getString("ShowPageHeader");
          writer.append(" ShowPageHeader= \""+ShowPageHeader+"\"");

          String ShowHeader=result.getString("ShowHeader");
          writer.append(" ShowHeader= \""+ShowHeader+"\"");

          String ShowDetail=result.getString("ShowDetail");
          writer.append(" ShowDetail= \""+ShowDetail+"\"");

          String ShowFooter=result.getString("ShowFooter");
          writer.append(" ShowFooter= \""+ShowFooter+"\"");

          String ShowAcknowledgment=result.getString("ShowAcknowledgment");
          writer.append(" ShowAcknowledgment= \""+ShowAcknowledgment+"\"");

          String AcknowledgmentRightBottom=result.getString("AcknowledgmentRightBottom");
          writer.append(" AcknowledgmentRightBottom= \""+AcknowledgmentRightBottom+"\"");

          String AckWidth=result.getString("AckWidth");
          writer.append(" AckWidth= \""+AckWidth+"\"");

          String AckHeight=result.getString("AckHeight");
          writer.append(" AckHeight= \""+AckHeight+"\"");

          String Graphics_Mode=result.getString("Graphics_Mode");
          writer.append(" Graphics_Mode= \""+Graphics_Mode+"\"");

          String Reverse_Skip=result.getString("Reverse_Skip");
          writer.append(" Reverse_Skip= \""+Reverse_Skip+"\"");

          String Forward_Skip=result.getString("Forward_Skip");
          writer.append(" Forward_Skip= \""+Forward_Skip+"\"");

          String DetailNoOfLine=result.getString("DetailNoOfLine");
          writer.append(" DetailNoOfLine= \""+DetailNoOfLine+"\"");

          String ScaleMode=result.getString("ScaleMode");
          writer.append(" ScaleMode= \""+ScaleMode+"\"");

          String PrintPageHeader=result.getString("PrintPageHeader");
          writer.append(" PrintPageHeader= \""+PrintPageHeader+"\"");

          // Query-text columns, NonDetailQuery here and the later ones ending in Query or
          // QueryLine, go through XmlUtil.escapeXml. All other columns, including names and flags,
          // are written as read.
          String NonDetailQuery=XmlUtil.escapeXml(result.getString("NonDetailQuery")+"");
          writer.append(" NonDetailQuery= \""+NonDetailQuery+"\"");

          String DetailQuery=XmlUtil.escapeXml(result.getString("DetailQuery")+"");
          writer.append(" DetailQuery= \""+DetailQuery+"\"");

          String DCQuery=XmlUtil.escapeXml(result.getString("DCQuery")+"");
          writer.append(" DCQuery= \""+DCQuery+"\"");

          String SRTQuery=XmlUtil.escapeXml(result.getString("SRTQuery")+"");
          writer.append(" SRTQuery= \""+SRTQuery+"\"");

          String ShowRemaindItem=result.getString("ShowRemaindItem");
          writer.append(" ShowRemaindItem= \""+ShowRemaindItem+"\"");

          // Each escaped column is read, converted with +"" and escaped before its attribute is
          // appended. A null RemaindQuery is therefore written as RemaindQuery= "null".
          String RemaindQuery=XmlUtil.escapeXml(result.getString("RemaindQuery")+"");
          writer.append(" RemaindQuery= \""+RemaindQuery+"\"");

          String UOMGroup=result.getString("UOMGroup");
          writer.append(" UOMGroup= \""+UOMGroup+"\"");

          String UOMQuery=XmlUtil.escapeXml(result.getString("UOMQuery")+"");
          writer.append(" UOMQuery= \""+UOMQuery+"\"");

          String DraftColumn=result.getString("DraftColumn");
          writer.append(" DraftColumn= \""+DraftColumn+"\"");

          String LocalLanguage=result.getString("LocalLanguage");
          writer.append(" LocalLanguage= \""+LocalLanguage+"\"");

          String FreeQtyPrintNewLine=result.getString("FreeQtyPrintNewLine");
          writer.append(" FreeQtyPrintNewLine= \""+FreeQtyPrintNewLine+"\"");

          String AckPrintLastPage=result.getString("AckPrintLastPage");
          writer.append(" AckPrintLastPage= \""+AckPrintLastPage+"\"");

          String ReportActive=result.getString("ReportActive");
          writer.append(" ReportActive= \""+ReportActive+"\"");

          String Remainditemtitle=result.getString("Remainditemtitle");
          writer.append(" Remainditemtitle= \""+Remainditemtitle+"\"");

          String Dcitemtitle=result.getString("Dcitemtitle");
          writer.append(" Dcitemtitle= \""+Dcitemtitle+"\"");

          String Srtitemtitle=result.getString("Srtitemtitle");
          writer.append(" Srtitemtitle= \""+Srtitemtitle+"\"");

          String FreeQtyField=result.getString("FreeQtyField");
          writer.append(" FreeQtyField= \""+FreeQtyField+"\"");

          String SaleQtyField=result.getString("SaleQtyField");
          writer.append(" SaleQtyField= \""+SaleQtyField+"\"");

          String ProfileDesignId=result.getString("ProfileDesignId");
          writer.append(" ProfileDesignId= \""+ProfileDesignId+"\"");

          String DetailOrdByField=result.getString("DetailOrdByField");
          writer.append(" DetailOrdByField= \""+DetailOrdByField+"\"");

          String ProductName=result.getString("ProductName");
          writer.append(" ProductName= \""+ProductName+"\"");

          String OtherQuery=XmlUtil.escapeXml(result.getString("OtherQuery")+"");
          writer.append(" OtherQuery= \""+OtherQuery+"\"");

          String OtherQueryPrintTo=result.getString("OtherQueryPrintTo");
          writer.append(" OtherQueryPrintTo= \""+OtherQueryPrintTo+"\"");

          String PrinterId=result.getString("PrinterId");
          writer.append(" PrinterId= \""+PrinterId+"\"");

          String ReverseHeight=result.getString("ReverseHeight");
          writer.append(" ReverseHeight= \""+ReverseHeight+"\"");

          String SNOFIELDNAME=result.getString("SNOFIELDNAME");
          writer.append(" SNOFIELDNAME= \""+SNOFIELDNAME+"\"");

          String GroupNewPage=result.getString("GroupNewPage");
          writer.append(" GroupNewPage= \""+GroupNewPage+"\"");

          String EmailIdField=result.getString("EmailIdField");
          writer.append(" EmailIdField= \""+EmailIdField+"\"");

          String NoOfColumn=result.getString("NoOfColumn");
          writer.append(" NoOfColumn= \""+NoOfColumn+"\"");

          String OffSetSize=result.getString("OffSetSize");
          writer.append(" OffSetSize= \""+OffSetSize+"\"");

          String PFootHeightTop=result.getString("PFootHeightTop");
          writer.append(" PFootHeightTop= \""+PFootHeightTop+"\"");

          String PFootHeight=result.getString("PFootHeight");
          writer.append(" PFootHeight= \""+PFootHeight+"\"");

          String ShowPFooter=result.getString("ShowPFooter");
          writer.append(" ShowPFooter= \""+ShowPFooter+"\"");

          String RFooterPrint=result.getString("RFooterPrint");
          writer.append(" RFooterPrint= \""+RFooterPrint+"\"");

          String RFAllSummation=result.getString("RFAllSummation");
          writer.append(" RFAllSummation= \""+RFAllSummation+"\"");

          String SUBDetailTop=result.getString("SUBDetailTop");
          writer.append(" SUBDetailTop= \""+SUBDetailTop+"\"");

          String SUBDetailHeight=result.getString("SUBDetailHeight");
          writer.append(" SUBDetailHeight= \""+SUBDetailHeight+"\"");

          String DCVisibleFalse=result.getString("DCVisibleFalse");
          writer.append(" DCVisibleFalse= \""+DCVisibleFalse+"\"");

          String DCPrintNewPage=result.getString("DCPrintNewPage");
          writer.append(" DCPrintNewPage= \""+DCPrintNewPage+"\"");

          String SRTVisibleFalse=result.getString("SRTVisibleFalse");
          writer.append(" SRTVisibleFalse= \""+SRTVisibleFalse+"\"");

          String SRTPrintNewPage=result.getString("SRTPrintNewPage");
          writer.append(" SRTPrintNewPage= \""+SRTPrintNewPage+"\"");

          // CrossTabQuery follows the same pattern: null becomes "null" and the text is escaped
          // before it is written.
          String CrossTabQuery=XmlUtil.escapeXml(result.getString("CrossTabQuery")+"");
          writer.append(" CrossTabQuery= \""+CrossTabQuery+"\"");

          String AckOfficeCopy=result.getString("AckOfficeCopy");
          writer.append(" AckOfficeCopy= \""+AckOfficeCopy+"\"");

          String VatTaxVisible=result.getString("VatTaxVisible");
          writer.append(" VatTaxVisible= \""+VatTaxVisible+"\"");

          // VatTaxQueryLine and OutstandingQueryLine below are the last two escaped columns in
          // this branch.
          String VatTaxQueryLine=XmlUtil.escapeXml(result.getString("VatTaxQueryLine")+"");
          writer.append(" VatTaxQueryLine= \""+VatTaxQueryLine+"\"");

          String OutstandingVisible=result.getString("OutstandingVisible");
          writer.append(" OutstandingVisible= \""+OutstandingVisible+"\"");

          String OutstandingQueryLine=XmlUtil.escapeXml(result.getString("OutstandingQueryLine")+"");
          writer.append(" OutstandingQueryLine= \""+OutstandingQueryLine+"\"");

          String FunctionFieldName=result.getString("FunctionFieldName");
          writer.append(" FunctionFieldName= \""+FunctionFieldName+"\"");

          String SumCountFunctionFieldName=result.getString("SumCountFunctionFieldName");
          writer.append(" SumCountFunctionFieldName= \""+SumCountFunctionFieldName+"\"");

          String GrpOrderByField=result.getString("GrpOrderByField");
          writer.append(" GrpOrderByField= \""+GrpOrderByField+"\"");

          String DetailSectionFieldNameId=result.getString("DetailSectionFieldNameId");
          writer.append(" DetailSectionFieldNameId= \""+DetailSectionFieldNameId+"\"");

          String DetailSectionFieldName=result.getString("DetailSectionFieldName");
          writer.append(" DetailSectionFieldName= \""+DetailSectionFieldName+"\"");

          String DummiGroupIng=result.getString("DummiGroupIng");
          writer.append(" DummiGroupIng= \""+DummiGroupIng+"\"");

          String VatTaxPrintSec=result.getString("VatTaxPrintSec");
          writer.append(" VatTaxPrintSec= \""+VatTaxPrintSec+"\"");

          String VatTaxTop=result.getString("VatTaxTop");
          writer.append(" VatTaxTop= \""+VatTaxTop+"\"");

          String VatTaxHeight=result.getString("VatTaxHeight");
          writer.append(" VatTaxHeight= \""+VatTaxHeight+"\"");

          String VatTaxWidth=result.getString("VatTaxWidth");
          writer.append(" VatTaxWidth= \""+VatTaxWidth+"\"");

          String VatTaxLeft=result.getString("VatTaxLeft");
          writer.append(" VatTaxLeft= \""+VatTaxLeft+"\"");

          String VatTaxDetailPrint=result.getString("VatTaxDetailPrint");
          writer.append(" VatTaxDetailPrint= \""+VatTaxDetailPrint+"\"");

          String ForwardHeight=result.getString("ForwardHeight");
          writer.append(" ForwardHeight= \""+ForwardHeight+"\"");

          String PaperPrint=result.getString("PaperPrint");
          writer.append(" PaperPrint= \""+PaperPrint+"\"");

          String CollGroupSumField=result.getString("CollGroupSumField");
          writer.append(" CollGroupSumField= \""+CollGroupSumField+"\"");

          String SecondForwardHeight=result.getString("SecondForwardHeight");
          writer.append(" SecondForwardHeight= \""+SecondForwardHeight+"\"");

          String TaxSummaryField=result.getString("TaxSummaryField");
          writer.append(" TaxSummaryField= \""+TaxSummaryField+"\"");

          String CHRLPI=result.getString("CHRLPI");
          writer.append(" CHRLPI= \""+CHRLPI+"\"");

          String UseDetailFont=result.getString("UseDetailFont");
          writer.append(" UseDetailFont= \""+UseDetailFont+"\"");

          String DetGenDFontId=result.getString("DetGenDFontId");
          writer.append(" DetGenDFontId= \""+DetGenDFontId+"\"");

          String DetGenWFont=result.getString("DetGenWFont");
          writer.append(" DetGenWFont= \""+DetGenWFont+"\"");

          String RuppeePrint=result.getString("RuppeePrint");
          writer.append(" RuppeePrint= \""+RuppeePrint+"\"");

          String RuppeeWord=result.getString("RuppeeWord");
          writer.append(" RuppeeWord= \""+RuppeeWord+"\"");

          String PaisaWord=result.getString("PaisaWord");
          writer.append(" PaisaWord= \""+PaisaWord+"\"");

          String COSTop=result.getString("COSTop");
          writer.append(" COSTop= \""+COSTop+"\"");

          String COSHeight=result.getString("COSHeight");
          writer.append(" COSHeight= \""+COSHeight+"\"");

          String COSWidth=result.getString("COSWidth");
          writer.append(" COSWidth= \""+COSWidth+"\"");

          String COSLeft=result.getString("COSLeft");
          writer.append(" COSLeft= \""+COSLeft+"\"");

          String COSField=result.getString("COSField");
          writer.append(" COSField= \""+COSField+"\"");

          String DetailLineSpaceing=result.getString("DetailLineSpaceing");
          writer.append(" DetailLineSpaceing= \""+DetailLineSpaceing+"\"");

          String Multicolumn=result.getString("Multicolumn");
          writer.append(" Multicolumn= \""+Multicolumn+"\"");

          String PrintCopiesWindowShow=result.getString("PrintCopiesWindowShow");
          writer.append(" PrintCopiesWindowShow= \""+PrintCopiesWindowShow+"\"");

          String NoOfCopiesPrint=result.getString("NoOfCopiesPrint");
          writer.append(" NoOfCopiesPrint= \""+NoOfCopiesPrint+"\"");

          String ProfileDefaPrinter=result.getString("ProfileDefaPrinter");
          writer.append(" ProfileDefaPrinter= \""+ProfileDefaPrinter+"\"");

          String PrinterNetUse=result.getString("PrinterNetUse");
          writer.append(" PrinterNetUse= \""+PrinterNetUse+"\"");

          String DetailEachRowHeight=result.getString("DetailEachRowHeight");
          writer.append(" DetailEachRowHeight= \""+DetailEachRowHeight+"\"");

          String PlainPaperSizeShow=result.getString("PlainPaperSizeShow");
          writer.append(" PlainPaperSizeShow= \""+PlainPaperSizeShow+"\"");

          String PrinterServerName=result.getString("PrinterServerName");
          writer.append(" PrinterServerName= \""+PrinterServerName+"\"");

          String DOSPageTotalLineNo=result.getString("DOSPageTotalLineNo");
          writer.append(" DOSPageTotalLineNo= \""+DOSPageTotalLineNo+"\"");

          String RHStartLineNo=result.getString("RHStartLineNo");
          writer.append(" RHStartLineNo= \""+RHStartLineNo+"\"");

          String RHEndLineNo=result.getString("RHEndLineNo");
          writer.append(" RHEndLineNo= \""+RHEndLineNo+"\"");

          String PHStartLineNo=result.getString("PHStartLineNo");
          writer.append(" PHStartLineNo= \""+PHStartLineNo+"\"");

          String PHEndLineNo=result.getString("PHEndLineNo");
          writer.append(" PHEndLineNo= \""+PHEndLineNo+"\"");

          String DStartLineNo=result.getString("DStartLineNo");
          writer.append(" DStartLineNo= \""+DStartLineNo+"\"");

          String DEndLineNo=result.getString("DEndLineNo");
          writer.append(" DEndLineNo= \""+DEndLineNo+"\"");

          String PFStartLineNo=result.getString("PFStartLineNo");
          writer.append(" PFStartLineNo= \""+PFStartLineNo+"\"");

          String PFEndLineNo=result.getString("PFEndLineNo");
          writer.append(" PFEndLineNo= \""+PFEndLineNo+"\"");

          String RFStartLineNo=result.getString("RFStartLineNo");
          writer.append(" RFStartLineNo= \""+RFStartLineNo+"\"");

          String RFEndLineNo=result.getString("RFEndLineNo");
          writer.append(" RFEndLineNo= \""+RFEndLineNo+"\"");

          String AStartLineNo=result.getString("AStartLineNo");
          writer.append(" AStartLineNo= \""+AStartLineNo+"\"");

          String AEndLineNo=result.getString("AEndLineNo");
          writer.append(" AEndLineNo= \""+AEndLineNo+"\"");

          String VatTaxStartLineNo=result.getString("VatTaxStartLineNo");
          writer.append(" VatTaxStartLineNo= \""+VatTaxStartLineNo+"\"");

          String VatTaxEndLineNo=result.getString("VatTaxEndLineNo");
          writer.append(" VatTaxEndLineNo= \""+VatTaxEndLineNo+"\"");

          String COSStartLineNo=result.getString("COSStartLineNo");
          writer.append(" COSStartLineNo= \""+COSStartLineNo+"\"");

          String COSEndLineNo=result.getString("COSEndLineNo");
          writer.append(" COSEndLineNo= \""+COSEndLineNo+"\"");

          String BalancePageHeight=result.getString("BalancePageHeight");
          writer.append(" BalancePageHeight= \""+BalancePageHeight+"\"");

          String BalanceHeightAddFSkip=result.getString("BalanceHeightAddFSkip");
          writer.append(" BalanceHeightAddFSkip= \""+BalanceHeightAddFSkip+"\"");

          String DebugPrint=result.getString("DebugPrint");
          writer.append(" DebugPrint= \""+DebugPrint+"\"");

          String DevelopedBy=result.getString("DevelopedBy");
          writer.append(" DevelopedBy= \""+DevelopedBy+"\"");

          String PrintContinueString=result.getString("PrintContinueString");
          writer.append(" PrintContinueString= \""+PrintContinueString+"\"");

          String BROUGHTFORWARD=result.getString("BROUGHTFORWARD");
          writer.append(" BROUGHTFORWARD= \""+BROUGHTFORWARD+"\"");

          String CARRIEDOVER=result.getString("CARRIEDOVER");
          writer.append(" CARRIEDOVER= \""+CARRIEDOVER+"\"");

          // WordSplitSymbol also appears in med_prn_plain_dtl, but here it is read from the
          // profile table's own column of that name.
          String WordSplitSymbol=result.getString("WordSplitSymbol");
          writer.append(" WordSplitSymbol= \""+WordSplitSymbol+"\"");

          String DCTitleField=result.getString("DCTitleField");
          writer.append(" DCTitleField= \""+DCTitleField+"\"");

          String SRTTitleField=result.getString("SRTTitleField");
          writer.append(" SRTTitleField= \""+SRTTitleField+"\"");

          String DCTitleFieldPrint=result.getString("DCTitleFieldPrint");
          writer.append(" DCTitleFieldPrint= \""+DCTitleFieldPrint+"\"");

          String SRTTitleFieldPrint=result.getString("SRTTitleFieldPrint");
          writer.append(" SRTTitleFieldPrint= \""+SRTTitleFieldPrint+"\"");

          String DirectToField=result.getString("DirectToField");
          writer.append(" DirectToField= \""+DirectToField+"\"");

          String InDirectToField=result.getString("InDirectToField");
          writer.append(" InDirectToField= \""+InDirectToField+"\"");

          String SaleQtyID=result.getString("SaleQtyID");
          writer.append(" SaleQtyID= \""+SaleQtyID+"\"");

          String UseDtlWordWrap=result.getString("UseDtlWordWrap");
          writer.append(" UseDtlWordWrap= \""+UseDtlWordWrap+"\"");

          String UseDtlWordSplit=result.getString("UseDtlWordSplit");
          writer.append(" UseDtlWordSplit= \""+UseDtlWordSplit+"\"");

          String UseDtlNumField=result.getString("UseDtlNumField");
          writer.append(" UseDtlNumField= \""+UseDtlNumField+"\"");

          String DtlCreateFunctionField=result.getString("DtlCreateFunctionField");
          writer.append(" DtlCreateFunctionField= \""+DtlCreateFunctionField+"\"");

          String Createtimelogfile=result.getString("Createtimelogfile");
          writer.append(" Createtimelogfile= \""+Createtimelogfile+"\"");

          String StickerPrint=result.getString("StickerPrint");
          writer.append(" StickerPrint= \""+StickerPrint+"\"");

          String BarCodePrint=result.getString("BarCodePrint");
          writer.append(" BarCodePrint= \""+BarCodePrint+"\"");

          String StickerNAcross=result.getString("StickerNAcross");
          writer.append(" StickerNAcross= \""+StickerNAcross+"\"");

          String StickerNDown=result.getString("StickerNDown");
          writer.append(" StickerNDown= \""+StickerNDown+"\"");

          String BcNoofTimesField=result.getString("BcNoofTimesField");
          writer.append(" BcNoofTimesField= \""+BcNoofTimesField+"\"");

          String HorDownSpace=result.getString("HorDownSpace");
          writer.append(" HorDownSpace= \""+HorDownSpace+"\"");

          String VerAcrossSpace=result.getString("VerAcrossSpace");
          writer.append(" VerAcrossSpace= \""+VerAcrossSpace+"\"");

          String UseLableInDetail=result.getString("UseLableInDetail");
          writer.append(" UseLableInDetail= \""+UseLableInDetail+"\"");

          String MultiProfileId=result.getString("MultiProfileId");
          writer.append(" MultiProfileId= \""+MultiProfileId+"\"");

          String SupportNumber=result.getString("SupportNumber");
          writer.append(" SupportNumber= \""+SupportNumber+"\"");

          String WriteToPDF=result.getString("WriteToPDF");
          writer.append(" WriteToPDF= \""+WriteToPDF+"\"");

          String ShowPDFFile=result.getString("ShowPDFFile");
          writer.append(" ShowPDFFile= \""+ShowPDFFile+"\"");

          String MultipleCopiesPerPage=result.getString("MultipleCopiesPerPage");
          writer.append(" MultipleCopiesPerPage= \""+MultipleCopiesPerPage+"\"");

          String TopMargin=result.getString("TopMargin");
          writer.append(" TopMargin= \""+TopMargin+"\"");

          String LeftMargin=result.getString("LeftMargin");
          writer.append(" LeftMargin= \""+LeftMargin+"\"");

          String RightMargin=result.getString("RightMargin");
          writer.append(" RightMargin= \""+RightMargin+"\"");

          String BottomMargin=result.getString("BottomMargin");
          writer.append(" BottomMargin= \""+BottomMargin+"\"");

          String PrintStatusScript=result.getString("PrintStatusScript");
          writer.append(" PrintStatusScript= \""+PrintStatusScript+"\"");

          String PDFSendToMail=result.getString("PDFSendToMail");
          writer.append(" PDFSendToMail= \""+PDFSendToMail+"\"");

          String PDFSendToDefaultMailId=result.getString("PDFSendToDefaultMailId");
          writer.append(" PDFSendToDefaultMailId= \""+PDFSendToDefaultMailId+"\"");

          String DetailField_Delete_Insert=result.getString("DetailField_Delete_Insert");
          writer.append(" DetailField_Delete_Insert= \""+DetailField_Delete_Insert+"\"");

          String EMailSubject=result.getString("EMailSubject");
          writer.append(" EMailSubject= \""+EMailSubject+"\"");

          String EMailMessage=result.getString("EMailMessage");
          writer.append(" EMailMessage= \""+EMailMessage+"\"");

          String LockControlsToggle=result.getString("LockControlsToggle");
          writer.append(" LockControlsToggle= \""+LockControlsToggle+"\"");

          String AutoCut=result.getString("AutoCut");
          writer.append(" AutoCut= \""+AutoCut+"\"");

          String RunTimePrintSelect=result.getString("RunTimePrintSelect");
          writer.append(" RunTimePrintSelect= \""+RunTimePrintSelect+"\"");
          // Closes the row, so a profile record becomes one long line with its attributes in the
          // order read above.
          writer.append("/>").append("\r\n");

        }
      }
      // The closing tag is written even for an empty result, which leaves an empty table element.
      writer.append("</table>").append("\r\n");
      // A normal close followed by setting result to null means the finally block closes nothing
      // more.
      result.close();
      result= null;

    }catch(SQLException e){
      // As in writeKeyTableXml, a SQLException is logged and not rethrown. The table element stays
      // unclosed, and the calling generate method moves on to its next table.
      logger.log(Level.SEVERE,"Exception reason :"+e);
    } finally {
      try {
        if(result!=null)
          result.close();
      }catch(Exception e){logger.log(Level.SEVERE,"Exception reason :"+e);}
    }

  }

  /**
   * Opens a SQL Server connection through the jTDS driver. The database name in the JDBC URL is
   * taken from the baseProduct parameter, which main fills with the mapped database name rather
   * than the product code. A missing driver class or a failed login throws an exception to the
   * caller.
   */
  public static Connection getMSSQLConnection(String ipAddress,String baseProduct,String baseProductUrl) throws Exception
  {
    Connection conn = null;
    String url="jdbc:jtds:sqlserver://dbserver.example:1433/"+baseProduct;

    String DORIVER_CLASS = "net.sourceforge.jtds.jdbc.Driver";

    String userName="sa";
    String passWord="<DB_PASSWORD>";

    // Loading the driver class makes it register with DriverManager, so getConnection can find a
    // driver for the jtds URL. If the jar is absent, this throws ClassNotFoundException.
    Class.forName(DORIVER_CLASS);        
    conn = DriverManager.getConnection(url,userName,passWord);
    return conn;
  }

  /**
   * Command-line entry point. It expects exactly one argument naming what to generate, reads the
   * product code and a database address setting, maps the product to a database name, connects,
   * and dispatches to one generate method. A wrong argument count, an unsupported product, a
   * missing setting, help and unknown words all end with exit code 1.
   */
  public static void main(String[] args) {
    // Zero arguments, or more than one, print usage and exit before any configuration is read.
    if(args.length != 1) {
      logger.log(Level.INFO,"\n Invalid argument..");
      logUsage();
      System.exit(1);
    }

    // The word is kept exactly as typed and compared case-insensitively in the dispatch below.
    String type = args[0];
    Connection conn = null;
    // The product code comes from ConnectionUtil's static field, not from the command line.
    String baseProduct =ConnectionUtil.baseProduct;

    // The database address is read from the cs.IPAddress configuration property.
    String ipAddress = ConnectionUtil.getDBConfigProperty("cs.IPAddress");

    String baseProductUrl = null;      
    // Three product codes are supported, each mapped to the database name used in the connection
    // URL; for example, RPOS6 connects to MEDISHOPDB. Any other value, including a null product,
    // exits here with code 1, because equalsIgnoreCase(null) returns false.
    if("RPOS7".equalsIgnoreCase(baseProduct)){
      baseProductUrl="RPOS7";
    }
    else if("RPOS6".equalsIgnoreCase(baseProduct)){
      baseProductUrl="MEDISHOPDB";
    }
    else if("DE".equalsIgnoreCase(baseProduct)){
      baseProductUrl="RAYMEDI1_2008_2009";
    } else {
      logger.log(Level.INFO,"POS Default Generator  not implemented for the product : "+baseProduct);
      System.exit(1);
    }
    // Exits with code 1 and a log message naming what is missing when a required setting is null,
    // before any connection is attempted.
    if(( baseProduct == null) || (ipAddress == null) ) {
      if(baseProduct == null) {
        logger.log(Level.INFO,"Product Name is null");
      } else if(ipAddress == null){
        logger.log(Level.INFO,"Ip Address is null");
      }
      System.exit(1);
    }
    // Set before the connection is opened. This class does not read it again.
    SetupConfig.connection_standalone = true;

    POSDefaultGen posDefaultGen = new POSDefaultGen();
    try {

      // The mapped database name is passed as the second argument, which getMSSQLConnection puts
      // into the URL. The third argument is passed as an empty string.
      conn = getMSSQLConnection(ipAddress,baseProductUrl,"");

      // DriverManager.getConnection either returns a connection or throws, so connection failures
      // normally reach the catch below rather than this check.
      if(conn == null) {
        logger.log(Level.INFO,"Connection Not Created!!");
        System.exit(1);
      }

      // Type matching ignores case, so POS_PRINTPROFILE selects generatePrintprofile.
      // generateFunctionKey, generatePrintprofile and generateCategory close conn themselves, and
      // the finally block below closes it in every case.
      if("pos_functionkey".equalsIgnoreCase(type))
      {
        posDefaultGen.generateFunctionKey(conn,baseProduct);
      }
      else if("pos_printprofile".equalsIgnoreCase(type))
      {
        posDefaultGen.generatePrintprofile(conn,baseProduct);
      }
      else if("pos_category".equalsIgnoreCase(type))
      {
        posDefaultGen.generateCategory(conn,baseProduct);
      }
      else if("pos_menu".equalsIgnoreCase(type))
      {
        posDefaultGen.generarteMenu(conn,baseProduct);
      }
      else if("pos_defaults".equalsIgnoreCase(type))
      {
        posDefaultGen.generarteDefaults(conn,baseProduct);
      }
      else if("pos_defaultdb".equalsIgnoreCase(type))
      {
        posDefaultGen.generarteDefaultDb(conn,baseProduct);
      }
      else if("help".equalsIgnoreCase(type))
      {
        // help is handled like an unknown word: usage is printed, then the program exits with code
        // 1.
        logUsage();
        System.exit(1);
      }
      else {
        logUsage();
        System.exit(1);
      }
    }catch (Exception e) {
      // Exceptions thrown by a generate method before its own try, such as a failed folder or file
      // creation, and connection errors are logged here.
      logger.log(Level.INFO, "Exception", e);

      // Rollback is attempted on every exception. If conn is null because connecting failed, or it
      // is already closed, the call throws and the inner handler only logs that.
      try{conn.rollback();}catch(Exception ce){logger.log(Level.INFO, "Exception", ce);}
    }
    finally {
      // The null check guards the close. Closing a connection a generate method already closed has
      // no effect under JDBC.
      try{if(conn!= null) conn.close();}catch(SQLException ce){logger.log(Level.INFO, "Exception", ce);}
    }
  }

}
