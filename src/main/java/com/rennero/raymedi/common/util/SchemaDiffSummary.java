/*
 * Stores table-schema snapshots and reports what changed between two of them. parseXmlSchema reads
 * an XML file of table and column definitions in one transaction: it writes one header row to
 * table_schema_mast and one row per column to table_schema, all under a new serial number (sno).
 * summaryChanges picks the newest and the next older sno for a product and machine name, compares
 * their table_schema rows with SQL queries, and writes a text report through the static
 * changesWriter. Two snapshots must already be stored for a report to have anything to compare.
 * main checks its arguments and runs only summaryChanges.
 */
package com.rennero.raymedi.common.util;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds only static members, and the private constructor keeps it from being instantiated.
 */
public final class SchemaDiffSummary {
	private static Logger logger = Logger.getLogger("SchemaDiffSummary.class");
	/**
	 * Shared by every summaryChanges call, each of which replaces it with a writer for its own
	 * report file.
	 */
	private static FileWriter changesWriter = null;

//Locking the Constructor.
	private SchemaDiffSummary() {
	}

	/**
	 * Requires a table element with a name attribute, whose child elements each hold column
	 * elements. Each column's name comes from its name attribute, and its data-type, default and
	 * primary-key values come from child elements. Every row uses the same nextSNo, so one call
	 * produces exactly one snapshot. Any failure rolls the transaction back and rethrows the
	 * exception to the caller.
	 */
	public static void parseXmlSchema(String fileName, String prod, String pcName) throws Exception {

		Connection conn = null;
		Statement stmt = null;
		PreparedStatement masterStmt = null;
		PreparedStatement columnStmt = null;
		ResultSet rs = null;

		try {
			FileInputStream fis = new FileInputStream(fileName);
			// Using factory get an instance of document builder
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Turning off external entities and the external DTD makes the parse use only the
			// file's own content.
			dbf.setIgnoringElementContentWhitespace(true);
			// Keep external entities and DTDs from being loaded
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();

			// parse using builder to get DOM representation of the XML file
			Document dom = db.parse(fis);

			// Uses a transactional connection so the header row and the column rows are committed
			// together at the end.
			conn = DatabaseUtil.getTransactionConnection();
			stmt = conn.createStatement();

			int nextSNo = 0;

			// executing query
			rs = stmt.executeQuery( "select max(sno) sno from table_schema_mast" );
			// max(sno) always returns one row, and it is SQL NULL when the table is empty.
			if ( rs.next() ) {
				// getString is used to test for NULL because getInt would return 0 for NULL and
				// could not be told apart from a real 0. Example: a stored maximum of 7 gives 8,
				// and an empty table gives 1.
				if ( rs.getString( "sno" ) != null ) {
					nextSNo = rs.getInt( "sno" ) + 1;
				} else {
					nextSNo++;
				}
			}
			stmt.close();
			stmt = null;

			rs.close();
			rs = null;

			// tag names in xml represent some info, which we need to retrieve
			NodeList nodeList = dom.getElementsByTagName( "table" );

			if ( nodeList == null ) {
				throw new Exception( "Table node not found..." );
			}

			// The header row is inserted before any column rows, with updateddate set by the
			// database's now().
			masterStmt = conn.prepareStatement( "insert into table_schema_mast(sno,pcname,prodname,updateddate) values( ?, ?, ?, now() )" );
			masterStmt.setInt( 1, nextSNo );
			masterStmt.setString( 2, String.valueOf( pcName ) );
			masterStmt.setString( 3, String.valueOf( prod ) );
			masterStmt.executeUpdate();

			columnStmt = conn.prepareStatement( "insert into table_schema (sno,tablename,columnname,datatype,defaultvalue,primarykey) values ( ?, ?, ?, ?, ?, ? )" );

			// Walks table, then group, then column, then property nodes. At each level, text nodes
			// from line breaks and indentation are skipped by name.
			for ( int i = 0; i < nodeList.getLength(); i++ ) {
				Element elem = (Element) nodeList.item( i );
				String tableName = elem.getAttribute( "name" );

				NodeList tableChilds = elem.getChildNodes();

				for ( int j = 0; j < tableChilds.getLength(); j++ ) {
					Node tableChild = tableChilds.item( j );
					String nodeName = tableChild.getNodeName();

					if ( nodeName.equalsIgnoreCase( "#text" ) ) {
						continue;
					}

					NodeList columnChilds = tableChild.getChildNodes();

					for ( int k = 0; k < columnChilds.getLength(); k++ ) {
						Node colChild = columnChilds.item( k );

						String colName;

						if ( ( colName = colChild.getNodeName() ).equalsIgnoreCase( "#text" ) ) {
							continue;
						}

						// Only the name attribute of the returned map is read below. Data type,
						// default and primary key come from the colProperties built next.
						Hashtable colAttrs = getNodeProperties( colChild );

						NodeList colProps = colChild.getChildNodes();

						Hashtable colProperties = new Hashtable();
						for ( int l = 0; l < colProps.getLength(); l++ ) {
							Node colProp = colProps.item( l );
							String colPropName;

							// #TEXT is created for every carriage return, newline, tabs in xml
							if ( ( colPropName = colProp.getNodeName() ).equalsIgnoreCase( "#text" ) ) {
								continue;
							}

							// If a property element appears twice under one column, the later text
							// content replaces the earlier one.
							colProperties.put( colPropName, colProp.getTextContent() );
						}
						String columnName = (String) colAttrs.get( "name" );
						String dataType = (String) colProperties.get( "data-type" );
						String defaultValue = (String) colProperties.get( "default" );
						String primaryKey = (String) colProperties.get( "primary-key" );
						// An empty string is treated like a missing value, so both end up as the
						// same stored text.
						if( defaultValue==null || defaultValue.equalsIgnoreCase( "" ) ) {
							defaultValue = null;
						}
						if( primaryKey==null || primaryKey.equalsIgnoreCase( "" ) ) {
							primaryKey = null;
						}
						// Missing values are stored as the text 'null'
						columnStmt.setInt( 1, nextSNo );
						columnStmt.setString( 2, String.valueOf( tableName ) );
						columnStmt.setString( 3, String.valueOf( columnName ) );
						columnStmt.setString( 4, String.valueOf( dataType ) );
						columnStmt.setString( 5, String.valueOf( defaultValue ) );
						columnStmt.setString( 6, String.valueOf( primaryKey ) );
						columnStmt.executeUpdate();

					}
				}
			}
			// Commits only after every column row has been inserted.
			conn.commit();
		} catch ( Exception e ) {
			logger.log(Level.INFO,"Exception",e);
			// Passes masterStmt to DatabaseUtil.rollback so the partial snapshot is undone before
			// the exception propagates.
			DatabaseUtil.rollback( masterStmt );
			throw e;
		} finally {
			// Each close has its own try block, so one failing close does not stop the others.
			if( rs != null ) {
				try {
					rs.close();
				} catch( Exception e ) {
					logger.log(Level.INFO,"Exception",e);
				}
			}
			if( stmt != null ) {
				try {
					stmt.close();
				} catch( Exception e ) {
					logger.log(Level.INFO,"Exception",e);
				}
			}
			if( masterStmt != null ) {
				try {
					masterStmt.close();
				} catch( Exception e ) {
					logger.log(Level.INFO,"Exception",e);
				}
			}
			if( columnStmt != null ) {
				try {
					columnStmt.close();
				} catch( Exception e ) {
					logger.log(Level.INFO,"Exception",e);
				}
			}
			if( conn != null ) {
				try {
					conn.close();
				} catch( Exception e ) {
					logger.log(Level.INFO,"Exception",e);
				}
			}
		}
	}

	/**
	 * Collects a node's attributes into a name-to-value map. It then adds every child element
	 * whose own children include a CDATA section, keyed by the element name with the trimmed CDATA
	 * text as the value. A name that is already present throws. Example: name="id" together with a
	 * name element holding CDATA "x" raises the duplicate exception.
	 */
	private static Hashtable getNodeProperties( Node colChild ) throws Exception {
		NamedNodeMap attrs = colChild.getAttributes();
		Node attr;
		Hashtable props = new Hashtable();

		// getAttributes returns null for non-element nodes, and those get an empty map.
		if( attrs == null ) {
			return props;
		}

		for ( int i = 0; i < attrs.getLength(); i++ ) {
			attr = attrs.item( i );

			props.put( attr.getNodeName(), attr.getNodeValue() );
		}

		// Check for child elements holding their value in a CDATA section
		NodeList outsideProps = colChild.getChildNodes();
		Node prop;
		Node propText;

		for ( int i = 0; i < outsideProps.getLength(); i++ ) {
			prop = outsideProps.item( i );

			NodeList propTexts = prop.getChildNodes();

			for ( int j = 0; j < propTexts.getLength(); j++ ) {
				propText = propTexts.item( j );

				// Only CDATA sections hold property values
				if ( propText.getNodeType() == Node.CDATA_SECTION_NODE ) {
					String propName = prop.getNodeName();
					String propVal = propText.getNodeValue().trim();

					if ( props.get( propName ) != null ) {
						throw new Exception( "Duplicate prop_name='" + propName + "' exists in the node " + colChild.getNodeName() + " Attributes = " + props );
					}

					props.put( propName, propVal );
				}
			}
		}

		return props;
	}

	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeQuotes( String value ) {
		// String.valueOf turns null into the text "null". Example: O'Neil becomes O''Neil, which
		// stays one literal inside '...'.
		return String.valueOf( value ).replace( "'", "''" );
	}

	/**
	 * Compares the newest snapshot for prod and pcName with the one stored just before it, and
	 * writes the report to dir/changes_tableschema_<latestSNo>.txt. Sections are written in this
	 * order: added tables, added columns, changed columns, deleted tables, deleted columns.
	 * Exceptions are logged and not rethrown to the caller.
	 */
	public static void summaryChanges( String pcName, String prod, String dir ) {
		Connection conn = null;
		Statement stmt = null;
		PreparedStatement pstmt = null;
		Statement stmt4 = null;
		Statement stmt6 = null;
		PreparedStatement stmt7 = null;
		ResultSet rs = null;
		ResultSet rs4 = null;
		ResultSet rs7 = null;

		String addTableNames = "";
		String deleteTableNames = "";

		try {
			conn = DatabaseUtil.getConnection();

			String query = "";

			int latestSNo = 0;
			int previousSNo = 0;

			query = "select max(sno) sno from table_schema_mast where prodname=? and pcname=?";
			try {
				pstmt = conn.prepareStatement( query );
				pstmt.setString( 1, String.valueOf( prod ) );
				pstmt.setString( 2, String.valueOf( pcName ) );
				rs = pstmt.executeQuery();

				// If no snapshot matches, max returns NULL and getInt gives 0.
				if ( rs.next() ) {
					latestSNo = rs.getInt( "sno" );
				}
			} catch(Exception e) {
				throw e;
			} finally {
				rs.close();
				pstmt.close();
			}

			// Example: dir "../out" with latestSNo 8 gives "../out/changes_tableschema_8.txt".
			String tmpFileName = dir + "/changes_tableschema_" + latestSNo + ".txt";
			logger.log(Level.INFO,"File Name : " +tmpFileName);
			changesWriter = new java.io.FileWriter( tmpFileName );
			changesWriter.write( "Table Changes\n" );
			changesWriter.write( "-------------\n" );

			String updatedDate = "";

			// latestSNo is an int, so it is joined directly into the SQL text.
			query = "select updateddate from table_schema_mast where sno=" + latestSNo;
			try {
				stmt4 = conn.createStatement();
				rs4 = stmt4.executeQuery( query );
				if ( rs4.next() ) {
					updatedDate = rs4.getString( "updateddate" );
				}
			} catch(Exception e) {
				throw e;
			} finally {
				stmt4.close();
				rs4.close();
			}

			changesWriter.write( " Product Name        : " + prod + "\n" );
			changesWriter.write( " PC Name             : " + pcName + "\n" );
			changesWriter.write( " Latest Updated Date : " + updatedDate + "\n" );
			changesWriter.write( " Latest Version No   : " + latestSNo + "\n" );

			// Restricted to the same product and machine with a smaller sno. If no older snapshot
			// exists, previousSNo stays 0 and the whole latest snapshot is reported as added.
			query = "select max(sno) sno from table_schema_mast where prodname=? and pcname=? and sno<" + latestSNo;
			try {
				pstmt = conn.prepareStatement( query );
				pstmt.setString( 1, String.valueOf( prod ) );
				pstmt.setString( 2, String.valueOf( pcName ) );
				rs4 = pstmt.executeQuery();

				if ( rs4.next() ) {
					previousSNo = rs4.getInt( "sno" );
				}
			} catch(Exception e) {
				throw e;
			} finally {
				rs4.close();
				pstmt.close();
			}

			updatedDate = "";
			query = "select updateddate from table_schema_mast where sno=" + previousSNo;
			try {
				stmt4 = conn.createStatement();
				rs4 = stmt4.executeQuery( query );

				if ( rs4.next() ) {
					updatedDate = rs4.getString( "updateddate" );
				}
			} catch(Exception e) {
				throw e;
			} finally {
				stmt4.close();
				rs4.close();
			}
			changesWriter.write( " \n Previous Updated Date  : "+ updatedDate );
			changesWriter.write( " \n Previous Version No    : " + previousSNo + "\n" );

			// Identifying Added Tables ...

			stmt6 = conn.createStatement();
			// Added tables are the table names present under latestSNo but absent under
			// previousSNo.
			ResultSet rs8 = stmt6.executeQuery( "select distinct tablename,sno from table_schema where sno="+ latestSNo + " and tablename not in (select distinct tablename from table_schema  where sno=" + previousSNo + ")" );

			while ( rs8.next() ) {
				// This column query filters by table name only, so it lists that table's rows from
				// every stored snapshot.
				stmt7 = conn.prepareStatement( "select columnname,datatype,defaultvalue,primarykey from table_schema where tablename=?" );
				String tblName = rs8.getString( "tablename" );
				// Collects the added names as a leading-comma list, such as ",'A','B'", so the
				// next query can exclude them.
				addTableNames += ",'" + escapeQuotes( tblName ) + "'";

				if( tblName != null ) {
					changesWriter.write( "\nTable Added" );
					changesWriter.write( "\n------------\n" );
					changesWriter.write( "\nTable Name : " + tblName + "\n" );
					stmt7.setString( 1, tblName );
					rs7 = stmt7.executeQuery();
					while ( rs7.next() ) {
						changesWriter.write( "\tColumn Name : " + rs7.getString( 1 ) );
						changesWriter.write( "\tData Type : " + rs7.getString( 2 ) );
						changesWriter.write( "\tDefault Value : " + rs7.getString( 3 ) );
						changesWriter.write( "\tPrimary Key : " + rs7.getString( 4 ) );
						changesWriter.write( "\n" );
					}
					rs7.close();
					stmt7.close();
				}
			}
			stmt6.close();

			// Identifying Added Columns ...

			// An empty list would make "not in ( )" invalid SQL
			if ( addTableNames.equalsIgnoreCase( "" ) ) {
				addTableNames = ",''";
			}
			// Finds columns under latestSNo whose name is missing from the same table under
			// previousSNo. Tables already reported as added are excluded because all their columns
			// were printed. The self-join repeats rows, which distinct removes. Example:
			// ",'A','B'" loses its first comma and becomes 'A','B'.
			query = "select distinct a.tablename,a.columnname,a.sno from table_schema a  inner join table_schema b on  a.tablename=b.tablename  where a.columnname not in (select columnname from table_schema where tablename=a.tablename and sno="
					+ previousSNo
					+ ") and  a.sno="
					+ latestSNo
					+ " and a.tablename not in ("
					+ addTableNames.replaceFirst( ",", "" ) + " )";
			try {
				stmt6 = conn.createStatement();
				rs8 = stmt6.executeQuery( query );
				while ( rs8.next() ) {	
					String tblName = rs8.getString( "tablename" );
					if ( tblName != null ) {
						changesWriter.write( "\nColumn Added  : \n" );
						changesWriter.write( "--------------- \n" );

						query = "select columnname,datatype,defaultvalue,primarykey from table_schema where tablename=? and columnname=? and sno=?";
						stmt7 = conn.prepareStatement( query );
						stmt7.setString( 1, tblName );
						stmt7.setString( 2, String.valueOf( rs8.getString( "columnname" ) ) );
						stmt7.setInt( 3, rs8.getInt( "sno" ) );
						rs7 = stmt7.executeQuery();
						changesWriter.write( "  Table Name : " + tblName );
						while ( rs7.next() ) {
							changesWriter.write( "\tColumn Name : " + rs7.getString( 1 ) );
							changesWriter.write( "\tData Type   : " + rs7.getString( 2 ) );
							changesWriter.write( "\tDefault Value : " + rs7.getString( 3 ) );
							changesWriter.write( "\tPrimary Key : " + rs7.getString( 4 ) + "\n" );
						}
						rs7.close();
						stmt7.close();
					}
				}
			} catch(Exception e) {
				throw e;
			} finally {
				rs8.close();
				stmt6.close();
			}

			// Identifying the columns who are changed ...

			stmt6 = conn.createStatement();
			// Pairs each latest column with the previous row of the same table and column name
			// where data type, default or primary key differ. Because parseXmlSchema stores
			// missing values as the text null, these <> tests compare text values.
			query = "select distinct a.tablename,a.columnname,a.datatype,a.defaultvalue,a.primarykey from table_schema a"
					+ "  inner join table_schema b "
					+ "  on  a.tablename=b.tablename and a.columnname=b.columnname "
					+ "  and (a.datatype<>b.datatype or a.defaultvalue<>b.defaultvalue or a.primarykey<>b.primarykey)"
					+ "  where b.sno=" + previousSNo + " and  a.sno="
					+ latestSNo;
			rs8 = stmt6.executeQuery( query );

			while ( rs8.next() ) {
				changesWriter.write("\nChanges in Column Values :\n");
				changesWriter.write("-----------------------------\n");
				changesWriter.write("\tTable Name  : " + rs8.getString(1));
				changesWriter.write("\tColumn Name : " + rs8.getString(2));
				changesWriter.write("\tData Type   : " + rs8.getString(3));
				changesWriter.write("\tDefault Value : " + rs8.getString(4));
				changesWriter.write("\tPrimary Key : " + rs8.getString(5) + "\n");

				// For each changed column, the report prints the latest values followed by that
				// column's row from previousSNo.
				query = "select tablename,columnname,datatype,defaultvalue,primarykey from table_schema where  tablename=? and columnname=? and sno=?";
				stmt7 = conn.prepareStatement(query);
				stmt7.setString(1, String.valueOf(rs8.getString(1)));
				stmt7.setString(2, String.valueOf(rs8.getString(2)));
				stmt7.setInt(3, previousSNo);
				rs7 = stmt7.executeQuery();
				changesWriter.write("\nPrevious Version Column values : ");
				changesWriter.write("\n--------------------------------\n");
				while(rs7.next()) {
					changesWriter.write("\tTable Name  : " + rs7.getString(1));
					changesWriter.write("\tColumn Name : " + rs7.getString(2));
					changesWriter.write("\tData Type   : " + rs7.getString(3));
					changesWriter.write("\tDefault Value : " + rs7.getString(4));
					changesWriter.write("\tPrimary Key : " + rs7.getString(5) + "\n");
				}
				rs7.close();
				stmt7.close();
			}
			rs8.close();
			stmt6.close();

			// Identifying Deleted tables ...

			query = "select distinct tablename,sno from table_schema where sno=" + previousSNo
					+ " and tablename not in (select distinct tablename from table_schema  where sno=" + latestSNo + ")";
			// Deleted tables are names present under previousSNo but absent under latestSNo. They
			// are also collected so the deleted-column query can skip them.
			try {
				stmt6 = conn.createStatement();
				rs8 = stmt6.executeQuery( query );
				while ( rs8.next() ) {
					String tblName = rs8.getString( "tablename" );
					if ( tblName != null ) {
						changesWriter.write( "\nTable Deleted" );
						changesWriter.write( "\n------------" );
						changesWriter.write( "\n\tTable Name : " + tblName + "\n" );

						deleteTableNames += ",'" + escapeQuotes( tblName ) + "'";
					}
				}
			} catch(Exception e) {
				throw e;
			} finally {
				stmt6.close();
				rs8.close();
			}

			// Strips the leading comma, or puts '' in place of an empty list so that not in ( )
			// stays valid SQL.
			if ( ! deleteTableNames.equalsIgnoreCase( "" ) ) {
				deleteTableNames = deleteTableNames.replaceFirst( ",", "" );
			} else {
				deleteTableNames = "''";
			}

			// Identifying the deleted columns ...

			query = "select distinct a.tablename,a.columnname,a.sno from table_schema a   inner join table_schema b on  a.tablename=b.tablename  where a.columnname not in (select columnname from table_schema where tablename=a.tablename and sno="
					+ latestSNo
					+ ") and  a.sno="
					+ previousSNo
					+ " and a.tablename not in ( " + deleteTableNames + " )";

			// This mirrors the added-column query with the two snapshot numbers swapped: it finds
			// previous columns that are missing in the latest snapshot, outside deleted tables.
			stmt = conn.createStatement();
			rs = stmt.executeQuery( query );
			while ( rs.next() ) {
				String tblName = rs.getString( "tablename" );
				if ( tblName != null ) {
					changesWriter.write( "\nColumn Deleted : \n" );
					changesWriter.write( "----------------\n" );

					changesWriter.write( "\tTable Name : " + rs.getString( 1 ) );
					changesWriter.write( "\tColumnName : " + rs.getString( 2 ) );
				}
			}
			// The report file is closed here, after the last section has been written.
			changesWriter.close();
		} catch (Exception e) {
			logger.log(Level.INFO,"Exception",e);
		} finally {
			if( stmt != null ) {
				try {
					stmt.close();
				} catch( Exception e ) {
					logger.log(Level.INFO,"Exception",e);
				}
			}
			if( rs != null ) {
				try {
					rs.close();
				} catch( Exception e ) {
					logger.log(Level.INFO,"Exception",e);
				}
			}

			if( conn != null ) {
				try {
					conn.close();
				} catch( Exception e ) {
					logger.log(Level.INFO,"Exception",e);
				}
			}
		}

	}

	/**
	 * Expects product name, machine name and output directory, in that order. With fewer than
	 * three arguments it logs usage and returns.
	 */
	public static void main( String[] args ) {
		// Set before summaryChanges opens its database connection.
		SetupConfig.connection_standalone = true;
		if ( args.length < 3 ) {
			logger.log(Level.INFO,"Give Th following Arguments  : ");
			logger.log(Level.INFO,"        Product Name ( RPOS6,RPOS7,DE ).");
			logger.log(Level.INFO,"        IPAddress or Machine Name ( warehousing ).");
			logger.log(Level.INFO,"        File Location to Store the Schema Changes. ");
			logger.log(Level.INFO,"***** Example : RPOS7 warehousing ../sqlscript/");
			return;
		}
		try {

			String prod = args[0];
			String pcName = args[1];
			String dir =  args[2];

			String fileName = "../sqlscript/" + prod + "_tableschema.xml";
			logger.log(Level.INFO,"FilePath : "+fileName);
			// summaryChanges takes the machine name before the product, which is the reverse of
			// the argument order.
			summaryChanges( pcName, prod, dir );
		} catch(Exception e) {
			logger.log(Level.INFO,"Exception",e);
		}

	}

}
