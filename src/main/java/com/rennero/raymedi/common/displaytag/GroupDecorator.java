/*
 * Display-tag table decorator that, before each row, emits an extra full-width header row whenever
 * the row's group_column value differs from the previous row's. Each row object is read as a
 * TreeMap. The previous row is found by indexing the decorated list, cast to a SortedMap array,
 * with getListIndex, so the list must be such an array in display order. The header spans as many
 * columns as the current map has entries. Its CSS class switches when the PRINTER_FRIENDLY request
 * parameter is true.
 */
package com.rennero.raymedi.common.displaytag;

import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.displaytag.decorator.TableDecorator;

/*
 * Table decorator that inserts a group header row whenever the group changes.
 * Row objects should always contain column "group_column" with value
 *
 */
public class GroupDecorator extends TableDecorator {

    private static Logger logger = Logger.getLogger("GroupDecorator.class");

    @Override
    public final String finishRow() {
           return super.finishRow();
    }
    public String startRow() {
        HttpServletRequest request = (HttpServletRequest) getPageContext().getRequest();

        StringBuilder sb = new StringBuilder(1000);

        // getListIndex is zero-based, so index 0 is the first row and has no predecessor.
        int rowIndex = getListIndex();
        int columnCount = 0;

        String currentGroup = null;

        try {
            TreeMap dataMap = (TreeMap) getCurrentRowObject();
            currentGroup = (String) dataMap.get("group_column");
            // Column count is the number of map entries, so group_column itself is counted in the
            // colspan.
            columnCount = dataMap.size();

        } catch (Exception e) {
            // If the row is not a TreeMap, currentGroup stays null and columnCount stays 0.
            logger.log(Level.INFO, "Error in GroupDecorator copyproperties :");
            logger.log(Level.INFO, "Exception", e);
        }

        String previousGroup;

        if (rowIndex == 0) {
            // A placeholder that differs from real group values, so the first row normally gets a
            // header.
            previousGroup = "XXXXXX";
        } else {
            SortedMap[] list = (SortedMap[]) getDecoratedObject();
            SortedMap previousListMapObj = list[rowIndex - 1];
            previousGroup = (String) previousListMapObj.get("group_column");
        }

      String tdclass=" class=\"tableHead\" ";
String printerFlag = request.getParameter("PRINTER_FRIENDLY");
       if(printerFlag!=null&&"true".equalsIgnoreCase(printerFlag))
       tdclass=" class=\"tableHeadPrint\" ";
       if (!previousGroup.equals(currentGroup)) {
            sb.append("\n<tr>");
           // Group text containing a link is inserted as-is; other text is upper-cased.
           if(currentGroup.indexOf("<a href=") >= 0)
		sb.append("\n<td colspan=\"" + columnCount + "\" "+tdclass+">" + currentGroup + "</td></tr>");
		else
            sb.append("\n<td colspan=\"" + columnCount + "\" "+tdclass+">" + currentGroup.toUpperCase() + "</td></tr>");
        }
        
        // Empty when the group is unchanged, so no extra row is written.
        return sb.toString();
    }
}
