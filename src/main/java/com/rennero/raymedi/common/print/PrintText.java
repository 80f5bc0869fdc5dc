/*
 * Renders one page of a form through java.awt.print from table-shaped maps, looking each value up
 * by column name and row index with getCellValue. Layout maps give positions in millimetres that
 * getPointValue and getHeightValue convert to points: propertyflds for header items,
 * propertyDtlflds for detail columns, propertypfflds for footer items and papersettings for
 * vertical offsets. The query maps qryhdrflds and qrydtlflds supply the text drawn there. All six
 * maps that print reads must be set through their setters before printing, or a
 * NullPointerException follows.
 */
package com.rennero.raymedi.common.print;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.HashMap;

public class PrintText implements Printable {

    /**
     * Each map holds a "columnNames" list and a "data" list of rows, the shape getCellValue reads;
     * propertyphflds and propertyfflds are only stored and returned.
     */
    private HashMap papersettings;
    private HashMap propertyflds;
    private HashMap qryhdrflds;
    private HashMap qrydtlflds;
    private HashMap propertyphflds;
    private HashMap propertypfflds;
    private HashMap propertyfflds;
    private HashMap propertyDtlflds;
    private Double pointValue=0.0;
    private Double heightValue=0.0;

    public HashMap getPropertyphflds() {
        return propertyphflds;
    }

    public void setPropertyphflds(HashMap propertyphflds) {
        this.propertyphflds = propertyphflds;
    }

    public HashMap getPropertypfflds() {
        return propertypfflds;
    }

    public void setPropertypfflds(HashMap propertypfflds) {
        this.propertypfflds = propertypfflds;
    }

    public HashMap getPropertyfflds() {
        return propertyfflds;
    }

    public void setPropertyfflds(HashMap propertyfflds) {
        this.propertyfflds = propertyfflds;
    }
    
    public HashMap getPropertyDtlflds() {
        return propertyDtlflds;
    }

    public void setPropertyDtlflds(HashMap propertyDtlflds) {
        this.propertyDtlflds = propertyDtlflds;
    }

    public HashMap getPapersettings() {
        return papersettings;
    }

    public void setPapersettings(HashMap papersettings) {
        this.papersettings = papersettings;
    }

    public HashMap getPropertyflds() {
        return propertyflds;
    }

    public void setPropertyflds(HashMap propertyflds) {
        this.propertyflds = propertyflds;
    }

    public HashMap getQryhdrflds() {
        return qryhdrflds;
    }

    public void setQryhdrflds(HashMap qryhdrflds) {
        this.qryhdrflds = qryhdrflds;
    }

    public HashMap getQrydtlflds() {
        return qrydtlflds;
    }

    public void setQrydtlflds(HashMap qrydtlflds) {
        this.qrydtlflds = qrydtlflds;
    }

    /**
     * Draws only page 0 in three passes: header rows at their own positions, detail rows from
     * DETHEIGHTTOP down by DETAILEACHROWHEIGHT each, then footer fields stacked below the detail
     * block; coordinates are relative to the imageable area after the translate.
     */
    @Override
    public int print(Graphics objga, PageFormat objpf, int i) {
        if (i > 0) {
            return NO_SUCH_PAGE;
        }
        Graphics2D objga2d = (Graphics2D) objga;
        objga2d.translate(objpf.getImageableX(),
                objpf.getImageableY());
        Double d = 0.0;
        objga2d.setPaint(Color.black);
        d = 1.0;
        int size = ((ArrayList) propertyflds.get("data")).size();
        PrintText objpt = this;

        for (int k = 0; k < size; k++) {
            String coltype = getCellValue(propertyflds, "MPP_COL_TYPE", k);

            // A line row repeats LINEFORMAT along its y; after the first, each draw x is the
            // previous index plus p*72/25.4, e.g. p=2 gives 1+5.67, drawn at 6, and the loop bound
            // adds the raw MPP_FIELD_WIDTH to d4, which is already in points.
            if ("line".equalsIgnoreCase(coltype)) {
                int lineformatlength = Integer.parseInt(getCellValue(propertyflds, "MPP_FIELD_WIDTH", k));
                String line = getCellValue(propertyflds, "LINEFORMAT", k);
                Double d3 = objpt.getPointValue(propertyflds, k, "MPP_COL_Y");

                Double d4 = objpt.getPointValue(propertyflds, k, "MPP_COL_X") + objpt.getPointValue(propertyflds, k, "MPP_FIELD_WIDTH");
                Double xposition = 0.00;

                for (int p = 0; p < lineformatlength + d4; p++) {
                    Double drawX = xposition + ((double) p / 25.4) * 72;
                    objga2d.drawChars(line.toCharArray(), 0, line.length(), drawX.intValue(), d3.intValue());
                    xposition = p + 0.00;
                }
            }
            // Line rows fall through to the label and value checks too, so every layout row needs
            // numeric MPP_COL_X and MPP_COL_Y or parseDouble throws.
            Double d1 = objpt.getPointValue(propertyflds, k, "MPP_COL_Y");
            Double d2 = objpt.getPointValue(propertyflds, k, "MPP_COL_X");

            if ("label".equalsIgnoreCase(coltype)) {
                objga2d.drawChars(getCellValue(propertyflds, "MPP_COL_NAME", k).toCharArray(), 0,
                        getCellValue(propertyflds, "MPP_COL_NAME", k).length(),
                        d2.intValue(), d1.intValue());
            }
            // Header values always come from row 0 of qryhdrflds under the upper-cased field name;
            // MPP_FIELD_NAME must be non-null on every row, while a name missing from qryhdrflds
            // yields null and draws nothing.
            String fieldname = getCellValue(propertyflds, "MPP_FIELD_NAME", k).toUpperCase();
            String fieldvalue = getCellValue(qryhdrflds, (fieldname).toUpperCase(), 0);

            if ( "value".equalsIgnoreCase(coltype) && isValidString(fieldvalue)) {

                objga2d.drawChars(fieldvalue.toCharArray(), 0, fieldvalue.length(), d2.intValue(),
                        d1.intValue());
            }
        }
        // Converted like every offset, so a DETHEIGHTTOP of 50 puts the first detail row at
        // 50/25.4*72 ≈ 141.7, drawn at y 141.
        Double rowadded1 = objpt.getHeightValue(papersettings, 0, "DETHEIGHTTOP");

        for (int p = 0; p < ((ArrayList) qrydtlflds.get("data")).size(); p++) {

            for (int k2 = 0; k2 < ((ArrayList) propertyDtlflds.get("data")).size(); k2++) {
                String fieldname = getCellValue(propertyDtlflds, "MPP_FIELD_NAME", k2).toUpperCase();
                String fieldvalue = getCellValue(qrydtlflds, (fieldname).toUpperCase(), p);

                if (isValidString(fieldvalue)) {
                    Double d2 = objpt.getPointValue(propertyDtlflds, k2, "MPP_COL_X");
                    Integer integervalue=Integer.parseInt(getCellValue(propertyDtlflds, "MPP_FIELD_WIDTH", k2));
                    int count=0;
                    // Cuts the text to MPP_FIELD_WIDTH characters, e.g. width 5 and "Paracetamol"
                    // draws "Parac"; shorter text is drawn whole.
                    if(Integer.parseInt(getCellValue(propertyDtlflds, "MPP_FIELD_WIDTH", k2))>fieldvalue.length())
                        count = fieldvalue.length();
                    else
                        count =Integer.parseInt(getCellValue(propertyDtlflds, "MPP_FIELD_WIDTH", k2));
                    objga2d.drawChars(fieldvalue.toCharArray(), 0, count, d2.intValue(), rowadded1.intValue());
                }
            }
            
            // Advances once per detail row even when none of its fields had a value.
            rowadded1 = rowadded1 + objpt.getHeightValue(papersettings, 0, "DETAILEACHROWHEIGHT");
        }
        Double rowadded = rowadded1+objpt.getHeightValue(papersettings, 0, "FOOTHEIGHTTOP");

        // The footer repeats for each qryhdrflds row and rowadded keeps growing across all of
        // them, so each footer field lands MPP_COL_Y below the previous one rather than at a fixed
        // y.
        for (int p = 0; p < ((ArrayList) qryhdrflds.get("data")).size(); p++) {
            for (int k1 = 0; k1 < ((ArrayList) propertypfflds.get("data")).size(); k1++) {
                String fieldname = getCellValue(propertypfflds, "MPP_FIELD_NAME", k1).toUpperCase();
                String fieldvalue = getCellValue(qryhdrflds, (fieldname).toUpperCase(), p);
                String columntype=getCellValue(propertypfflds, "MPP_COL_TYPE", k1);
                // Footer line rows use their own MPP_COL_Y as an absolute y and then still reach
                // the value or caption branch below.
                if ("line".equalsIgnoreCase(columntype)) {
                    int lineformatlength = Integer.parseInt(getCellValue(propertypfflds, "MPP_FIELD_WIDTH", k1));
                    String line = getCellValue(propertypfflds, "LINEFORMAT", k1);
                    Double d3 = objpt.getPointValue(propertypfflds, k1, "MPP_COL_Y");
                    Double d4 = objpt.getPointValue(propertypfflds, k1, "MPP_COL_X") + objpt.getPointValue(propertypfflds, k1, "MPP_FIELD_WIDTH");
                    Double xposition = 0.00;

                    for (int p1 = 0; p1 < lineformatlength + d4; p1++) {
                        Double drawX = xposition + ((double) p1 / 25.4) * 72;
                        objga2d.drawChars(line.toCharArray(), 0, line.length(), drawX.intValue(), d3.intValue());
                        xposition = p1 + 0.00;
                    } 
                }
                if (isValidString(fieldvalue)) {
                    Double d2 = objpt.getPointValue(propertypfflds, k1, "MPP_COL_X");
                    rowadded = rowadded + objpt.getHeightValue(propertypfflds, k1, "MPP_COL_Y");
                    int count=0;
                    if(Integer.parseInt(getCellValue(propertypfflds, "MPP_FIELD_WIDTH", k1))<fieldvalue.length())
                        count = Integer.parseInt(getCellValue(propertypfflds, "MPP_FIELD_WIDTH", k1));
                    else
                        count = fieldvalue.length();
                    objga2d.drawChars(fieldvalue.toCharArray(), 0, count, d2.intValue(), rowadded.intValue());
                }
                else
                {
                    // With no usable value the column name is drawn as a caption instead, and
                    // rowadded still advances.
                    Double d2 = objpt.getPointValue(propertypfflds, k1, "MPP_COL_X");
                    rowadded = rowadded + objpt.getHeightValue(propertypfflds, k1, "MPP_COL_Y");
                    objga2d.drawChars(getCellValue(propertypfflds, "MPP_COL_NAME", k1).toCharArray(), 0,
                        getCellValue(propertypfflds, "MPP_COL_NAME", k1).length(),
                        d2.intValue(), rowadded.intValue());
                }    
            }    
        }
        return PAGE_EXISTS;
    }

    /**
     * Finds propertyName's position in columnNames and returns that entry of the given row; a
     * missing column gives null, while a missing columnNames or data list, or an out-of-range row,
     * throws.
     */
    private static String getCellValue(final HashMap<String,ArrayList> propertyflds, String propertyName, int rowToSearch) {
        ArrayList columnList = propertyflds.get("columnNames");
        ArrayList data = propertyflds.get("data");
        int idx = columnList.indexOf(propertyName);
        if (idx >= 0) {
            ArrayList row = (ArrayList) data.get(rowToSearch);
            return (String) row.get(idx);
        }
        return null;
    }   
    /**
     * Reads the named cell as millimetres and converts to points, e.g. 25.4 gives 72.0; a null or
     * non-numeric cell throws.
     */
    private double getPointValue(HashMap propertyflds1, int k, String fieldname) {
        pointValue = (Double.parseDouble(getCellValue(propertyflds1, fieldname, k)) / 25.4) * 72;
        return pointValue;
    }

    /**
     * Same conversion as getPointValue.
     */
    private double getHeightValue(HashMap propertyflds1, int k, String fieldname) {
        heightValue = (Double.parseDouble(getCellValue(propertyflds1, fieldname, k)) / 25.4) * 72;
        return heightValue;
    }
    
    /**
     * Rejects null, blank text and the word null in any case, so "  " and "NULL" fail while " x "
     * passes.
     */
    public static boolean isValidString(final String str) {

        if (str != null && str.trim().length() > 0) {
            if (!str.equalsIgnoreCase("null")) {
                return true;
            }
        }

        return false;
    }
}
