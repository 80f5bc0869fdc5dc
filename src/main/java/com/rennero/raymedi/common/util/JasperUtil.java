package com.rennero.raymedi.common.util;

import java.awt.Color;
import java.math.BigDecimal;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignExpression;
import net.sf.jasperreports.engine.design.JRDesignField;
import net.sf.jasperreports.engine.design.JRDesignSection;
import net.sf.jasperreports.engine.design.JRDesignStaticText;
import net.sf.jasperreports.engine.design.JRDesignTextField;
import net.sf.jasperreports.engine.design.JRDesignVariable;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.type.CalculationEnum;
import net.sf.jasperreports.engine.type.HorizontalAlignEnum;
import net.sf.jasperreports.engine.type.ModeEnum;
import net.sf.jasperreports.engine.type.OrientationEnum;
import net.sf.jasperreports.engine.type.WhenNoDataTypeEnum;

/**
 * Builds the JasperReports design of a report export from the columns of its query and the report's
 * {@link ReportDesigner}: a title band (title, address, sub title), a column header band and a detail band with
 * one text field per column. Column properties come from the designer's Jasper properties:
 * <code>&lt;COLUMN&gt;_TITLE</code>, <code>_WIDTH</code>, <code>_ALIGN</code>; columns named in
 * <code>SKIP_FIELD</code>, and columns missing from the print-view columns (when chosen), are left out. The columns
 * named in <code>SUM_COLUMN</code> are summed (BigDecimal, exact) in a summary band under the rows.
 */
public final class JasperUtil {

	private static final Logger logger = Logger.getLogger(JasperUtil.class.getName());

	private static final int MARGIN = 20;
	private static final int DEFAULT_WIDTH = 100;
	private static final int ROW_HEIGHT = 16;

	private JasperUtil() {
	}

	/**
	 * @param jasperType the number of rows of the export (as the callers pass it)
	 */
	public static JasperDesign getJasperDesign(ResultSetMetaData metaData, ReportDesigner reportDesigner, int jasperType) throws JRException, SQLException {
		return getJasperDesign(metaData, reportDesigner, jasperType, null);
	}

	/**
	 * @param jasperType the number of rows of the export (as the callers pass it)
	 * @param format the export format ("pdf" ...), null for the others; a PDF is laid out on pages no wider
	 * than its columns need (at least A4)
	 */
	public static JasperDesign getJasperDesign(ResultSetMetaData metaData, ReportDesigner reportDesigner, int jasperType, String format) throws JRException, SQLException {
		// A missing designer or property table acts as an empty one, so every lookup below yields
		// null and the defaults apply.
		Hashtable props = reportDesigner == null ? null : reportDesigner.getJasper_prop();
		if (props == null) {
			props = new Hashtable();
		}
		Set<String> skip = names((String) props.get("SKIP_FIELD"));
		Set<String> sums = names((String) props.get("SUM_COLUMN"));
		Set<String> chosen = null;
		// A null or blank column chooser keeps every column; otherwise only the listed columns are
		// kept.
		if (reportDesigner != null && reportDesigner.getColumnChooser() != null && reportDesigner.getColumnChooser().trim().length() > 0) {
			chosen = names(reportDesigner.getColumnChooser());
		}

		List<String> columns = new ArrayList<String>();
		List<Integer> widths = new ArrayList<Integer>();
		int totalWidth = 0;
		for (int i = 1; i <= metaData.getColumnCount(); i++) {
			String label = metaData.getColumnLabel(i);
			// Properties and name lists are matched in upper case: a column labelled amount reads
			// AMOUNT_WIDTH and AMOUNT_TITLE.
			String key = label.toUpperCase();
			if (skip.contains(key) || (chosen != null && !chosen.contains(key))) {
				continue;
			}
			int width = DEFAULT_WIDTH;
			String w = (String) props.get(key + "_WIDTH");
			if (w != null) {
				try {
					// Widths below 20 are raised to 20, so "5" gives 20. A value that is not a
					// number gives the default 100.
					width = Math.max(20, Integer.parseInt(w.trim()));
				} catch (NumberFormatException e) {
					width = DEFAULT_WIDTH;
				}
			}
			columns.add(label);
			widths.add(width);
			totalWidth += width;
		}

		JasperDesign design = new JasperDesign();
		design.setName("Report");
		// 595 x 842 points is A4 portrait. The page widens to fit the columns plus margins and
		// then turns landscape. Six columns of 100 give a page 640 wide with a column width of
		// 600; four give 595 wide and 555.
		int pageWidth = Math.max(595, totalWidth + 2 * MARGIN);
		design.setPageWidth(pageWidth);
		design.setPageHeight(842);
		design.setOrientation(pageWidth > 595 ? OrientationEnum.LANDSCAPE : OrientationEnum.PORTRAIT);
		design.setColumnWidth(pageWidth - 2 * MARGIN);
		design.setLeftMargin(MARGIN);
		design.setRightMargin(MARGIN);
		design.setTopMargin(MARGIN);
		design.setBottomMargin(MARGIN);
		// An empty result still prints the title, header and summary bands.
		design.setWhenNoDataType(WhenNoDataTypeEnum.ALL_SECTIONS_NO_DETAIL);
		// Other formats are laid out as one unbroken page.
		if (!"pdf".equalsIgnoreCase(format)) {
			design.setIgnorePagination(true);
		}

		JRDesignBand title = new JRDesignBand();
		int y = 0;
		String[] titleLines = { reportDesigner == null ? null : reportDesigner.getTitle(),
				reportDesigner == null ? null : reportDesigner.getAddressOne(),
				reportDesigner == null ? null : reportDesigner.getSubTitle() };
		// The position decides the style: the first line is the 20-high, bold, 12-point title and
		// the others are 16 high at 9 points. Blank lines leave no gap, and if all are blank the
		// title band is 0 high.
		for (int i = 0; i < titleLines.length; i++) {
			if (titleLines[i] == null || titleLines[i].trim().length() == 0) {
				continue;
			}
			JRDesignStaticText text = new JRDesignStaticText();
			text.setX(0);
			text.setY(y);
			text.setWidth(design.getColumnWidth());
			text.setHeight(i == 0 ? 20 : ROW_HEIGHT);
			text.setText(titleLines[i].trim());
			text.setBold(i == 0);
			text.setFontSize(i == 0 ? 12 : 9);
			title.addElement(text);
			y += text.getHeight();
		}
		title.setHeight(y);
		design.setTitle(title);

		JRDesignBand header = new JRDesignBand();
		header.setHeight(ROW_HEIGHT);
		JRDesignBand detail = new JRDesignBand();
		detail.setHeight(ROW_HEIGHT);
		JRDesignBand summary = new JRDesignBand();
		int x = 0;
		for (int i = 0; i < columns.size(); i++) {
			String column = columns.get(i);
			String key = column.toUpperCase();
			int width = widths.get(i);
			HorizontalAlignEnum align = "RIGHT".equalsIgnoreCase((String) props.get(key + "_ALIGN")) ? HorizontalAlignEnum.RIGHT : HorizontalAlignEnum.LEFT;

			JRDesignField field = new JRDesignField();
			// The field name is the column label as the query returns it, case kept, because the
			// detail expression refers to it by that name.
			field.setName(column);
			// All fields are Strings. A summed column's values must be decimal text, because the
			// sum variable parses each one with new BigDecimal.
			field.setValueClass(String.class);
			design.addField(field);

			String columnTitle = (String) props.get(key + "_TITLE");
			JRDesignStaticText head = new JRDesignStaticText();
			head.setX(x);
			head.setY(0);
			head.setWidth(width);
			head.setHeight(ROW_HEIGHT);
			head.setText(columnTitle != null ? columnTitle : column);
			head.setBold(true);
			head.setFontSize(9);
			head.setMode(ModeEnum.OPAQUE);
			head.setBackcolor(new Color(0xDD, 0xE6, 0xF0));
			head.setHorizontalAlignment(align);
			header.addElement(head);

			JRDesignTextField cell = new JRDesignTextField();
			cell.setX(x);
			cell.setY(0);
			cell.setWidth(width);
			cell.setHeight(ROW_HEIGHT);
			cell.setFontSize(9);
			cell.setBlankWhenNull(true);
			cell.setStretchWithOverflow(true);
			cell.setHorizontalAlignment(align);
			JRDesignExpression expression = new JRDesignExpression();
			expression.setText("$F{" + column + "}");
			cell.setExpression(expression);
			detail.addElement(cell);
			if (sums.contains(key)) {
				JRDesignVariable sum = new JRDesignVariable();
				sum.setName(column + "_SUM");
				sum.setValueClass(BigDecimal.class);
				sum.setCalculation(CalculationEnum.SUM);
				JRDesignExpression value = new JRDesignExpression();
				value.setText("$F{" + column + "} == null ? null : new java.math.BigDecimal($F{" + column + "})");
				sum.setExpression(value);
				design.addVariable(sum);
				// The total is a copy of the detail cell, so it keeps the same x, width and
				// alignment and lines up under its column.
				JRDesignTextField total = (JRDesignTextField) cell.clone();
				JRDesignExpression text = new JRDesignExpression();
				// toPlainString avoids exponent notation, e.g. a sum of 1E+3 prints as 1000.
				text.setText("$V{" + column + "_SUM} == null ? null : $V{" + column + "_SUM}.toPlainString()");
				total.setExpression(text);
				total.setBold(true);
				summary.addElement(total);
			}
			x += width;
		}
		design.setColumnHeader(header);
		((JRDesignSection) design.getDetailSection()).addBand(detail);
		// The summary band exists only when at least one summed column survived skipping and
		// choosing. That also guarantees that columns.get(0) below exists.
		if (summary.getElements().length > 0) {
			summary.setHeight(ROW_HEIGHT);
			// The Total label takes the first column's place only when that column is not itself
			// summed; otherwise it would cover that column's total.
			if (!sums.contains(columns.get(0).toUpperCase())) {
				JRDesignStaticText label = new JRDesignStaticText();
				label.setWidth(widths.get(0));
				label.setHeight(ROW_HEIGHT);
				label.setText("Total");
				label.setBold(true);
				label.setFontSize(9);
				summary.addElement(0, label);
			}
			design.setSummary(summary);
		}
		// jasperType is used only in this log line.
		logger.fine("Jasper design: " + columns.size() + " columns, " + jasperType + " rows");
		return design;
	}

	/** The upper-cased names of a comma-separated list (none for null). */
	private static Set<String> names(String list) {
		Set<String> names = new HashSet<String>();
		if (list != null) {
			// "a, b" gives {A, B}; each name is trimmed.
			for (String f : list.split(",")) {
				names.add(f.trim().toUpperCase());
			}
		}
		return names;
	}
}
