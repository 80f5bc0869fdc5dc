package com.rennero.common.fw.io.util;
import com.rennero.raymedi.common.util.ConnectionUtil;
import java.util.ArrayList;
import java.util.HashMap;
import org.xml.sax.helpers.DefaultHandler;

public class CommAHDXmlConvertor extends DefaultHandler {

	// Reads the segment settings and fills in the column, type, key and segment
	// metadata for a table.
	public static void toPassParam(HashMap<String, String> param, HashMap<String, HashMap<String, ArrayList<String>>> segmentInfo, HashMap<String, ArrayList<String>> colInfo,
			HashMap<String, Integer> fIntMapPS, HashMap<String, String> tagVal) {
		int databaseType = 0;
		String fieldList = tagVal.get("field_list");

		String updateExceptionList = tagVal.get("update_exception_list");
		String pk = tagVal.get("pk");
		String segmentName = tagVal.get("SegmentName");
		String targetTable = tagVal.get("targettable");
		String deleteUndefined = tagVal.get("deleteundefined");
		String deleteCondition = tagVal.get("deletecondition");
		String parentXmlTag = tagVal.get("parent_xmltag");
		String parentColList = tagVal.get("parent_Col_list");
		String clobFieldList = tagVal.get("clob_field_list");

		String dbType = "default";

		if ("default".equalsIgnoreCase(dbType))
			databaseType = ConnectionUtil.databaseType;

		param.put("databaseType", databaseType + "");

		if ("true".equalsIgnoreCase(deleteUndefined)) {
			param.put("md_bkpType", "complete");
			param.put("deleteundefined", "true");
		} else {
			param.put("deleteundefined", "false");
			param.put("md_bkpType", "period");
		}

		if (updateExceptionList == null) {
			updateExceptionList = "";
		}

		String updateExceptionArr[] = updateExceptionList.split(",");

		String[] FieldArr = fieldList.split(",");
		String[] pkArr = pk.split(",");
		String[] Field = new String[FieldArr.length + pkArr.length + 50];

		int pos = 0;
		for (int i = 0; i < pkArr.length; i++) {
			if (!"".equalsIgnoreCase(pk)) {
				Field[pos] = pkArr[i].toString();
				pos++;
			}
		}
		for (int i = 0; i < FieldArr.length; i++) {
			if (!"".equalsIgnoreCase(fieldList)) {
				Field[pos] = FieldArr[i].toString();
				pos++;
			}
		}

		String[] clobArr = new String[FieldArr.length + pkArr.length + 50];
		if (clobFieldList != null && !"null".equalsIgnoreCase(clobFieldList)) {
			clobArr = clobFieldList.split(",");
		}

		for (int i = 0; i < pos; i++) {
			ArrayList<String> al = null;
			if (colInfo.get("xmlColumn") == null) {
				al = new ArrayList<String>();
			} else {

				al = colInfo.get("xmlColumn");
			}
			al.add(Field[i].toString());

			ArrayList<String> aupex = null;
			if (colInfo.get("upExcepColumn") == null) {
				aupex = new ArrayList<String>();
			} else {

				aupex = colInfo.get("upExcepColumn");
			}
			int flagU = 0;
			for (int j = 0; j < updateExceptionArr.length; j++) {
				if (updateExceptionArr[j].equalsIgnoreCase(Field[i].toString())) {
					aupex.add(Field[i].toString());
					flagU++;
				}
			}
			if (flagU == 0)
				aupex.add("");

			int index = al.size();

			fIntMapPS.put(targetTable + "," + Field[i].toString(), index - 1);

			colInfo.put("xmlColumn", al);
			colInfo.put("dbColumn", al);
			colInfo.put("upExcepColumn", aupex);

			ArrayList<String> al1 = null;
			if (colInfo.get("dbDataType") == null) {
				al1 = new ArrayList<String>();
			} else {

				al1 = colInfo.get("dbDataType");
			}
			if (clobFieldList != null && !"null".equalsIgnoreCase(clobFieldList)) {
				int flag1 = 0;
				for (int k = 0; k < clobArr.length; k++) {
					if (clobArr[k].equalsIgnoreCase(Field[i].toString())) {
						al1.add("CLOB");
						flag1++;
					}
				}
				if (flag1 == 0)
					al1.add("VARCHAR");
			} else
				al1.add("VARCHAR");

			colInfo.put("dbDataType", al1);

			ArrayList<String> al2 = null;
			if (colInfo.get("dbDataSize") == null) {
				al2 = new ArrayList<String>();
			} else {

				al2 = colInfo.get("dbDataSize");
			}

			al2.add("0");
			colInfo.put("dbDataSize", al2);

			ArrayList<String> al3 = null;
			if (colInfo.get("inType") == null) {
				al3 = new ArrayList<String>();
			} else {

				al3 = colInfo.get("inType");
			}
			if (parentColList != null && !"".equalsIgnoreCase(parentColList)) {
				int flag = 0;
				if (parentColList.contains(",")) {
					String[] pcl = parentColList.split(",");
					for (int k = 0; k < pcl.length; k++) {
						if (pcl[k].equalsIgnoreCase(Field[i].toString())) {
							al3.add("3");
							flag++;
						}
					}
					if (flag == 0)
						al3.add("1");

				} else if (parentColList.equalsIgnoreCase(Field[i].toString())) {
					al3.add("3");
				}

				else {
					al3.add("1");
				}

			} else
				al3.add("1");

			colInfo.put("inType", al3);

			ArrayList<String> al4 = null;
			if (colInfo.get("defaultValue") == null) {
				al4 = new ArrayList<String>();
			} else {

				al4 = colInfo.get("defaultValue");
			}
			al4.add("");
			colInfo.put("defaultValue", al4);

			ArrayList<String> al5 = null;
			if (colInfo.get("dbDataFormat") == null) {
				al5 = new ArrayList<String>();
			} else {

				al5 = colInfo.get("dbDataFormat");
			}
			al5.add("");
			colInfo.put("dbDataFormat", al5);

		}

		for (int i = 0; i < pos; i++) {
			int count = 0;

			ArrayList<String> al = null;
			if (colInfo.get("dbPrimaryKeyInfo") == null) {
				al = new ArrayList<String>();
			} else {
				al = colInfo.get("dbPrimaryKeyInfo");
			}
			for (int j = 0; j < pos; j++) {
				if (i < pkArr.length && pkArr[i].toString().equalsIgnoreCase(Field[j].toString())) {
					ArrayList<String> al1 = null;
					if (colInfo.get("dbPrimaryKeyInfo") == null) {
						al1 = new ArrayList<String>();
					} else {
						al1 = colInfo.get("dbPrimaryKeyInfo");
					}
					al1.add("1");
					count++;

					colInfo.put("dbPrimaryKeyInfo", al1);
				}

			}

			if (count == 0) {

				ArrayList<String> al1 = null;
				if (colInfo.get("dbPrimaryKeyInfo") == null) {
					al1 = new ArrayList<String>();
				} else {
					al1 = colInfo.get("dbPrimaryKeyInfo");
				}
				al1.add("0");
				colInfo.put("dbPrimaryKeyInfo", al1);
			}
		}

		ArrayList<String> al7 = null;
		if (colInfo.get("segInfo") == null) {
			al7 = new ArrayList<String>();
		} else {

			al7 = colInfo.get("segInfo");
		}
		al7.add(0, "");
		al7.add(1, targetTable);
		al7.add(2, "1");
		al7.add(3, "1");

		if (parentXmlTag != null && !"".equalsIgnoreCase(parentXmlTag))
			al7.add(4, parentXmlTag);
		else if ("null".equalsIgnoreCase(parentXmlTag))
			al7.add(4, "0");
		else
			al7.add(4, "0");
		if ("".equalsIgnoreCase(updateExceptionList))
			al7.add(5, "1");
		else
			al7.add(5, "2");

		if ("true".equalsIgnoreCase(deleteUndefined)) {
			if (deleteCondition != null && !"".equalsIgnoreCase(deleteCondition.trim())) {
				param.put("DeleteCondition", deleteCondition);

				String deleteCond = deleteCondition.toLowerCase();

				if (deleteCond.indexOf("where") > 0)
					deleteCond = deleteCond.substring(deleteCond.indexOf("where"));

				al7.add(6, " and " + deleteCond.replace("where", ""));
			} else {
				al7.add(6, "");
			}
		} else {
			al7.add(6, "");
		}

		colInfo.put("segInfo", al7);
		segmentInfo.put(segmentName, colInfo);
	}

}
