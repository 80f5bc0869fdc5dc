package com.rennero.raymedi.common.nettrade;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.GenericXmlSAXParserCallbackInterface;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Turns the elements of a NetTrade job's XML file into rows of xml_data_info (job, transaction type, tag path and
 * text), gathered as insert statements in {@link #queries}.
 */
public class ProcessXmlDataImpl implements GenericXmlSAXParserCallbackInterface {

	/** the insert statements, one per element reported by the parser */
	public ArrayList<String> queries = new ArrayList<String>();

	private Connection connection;
	private String xmlFile;
	private int jobId;
	private String transactionType;

	public ProcessXmlDataImpl(Connection connection, String xmlFile, int jobId, String transactionType) {
		this.connection = connection;
		this.xmlFile = xmlFile;
		this.jobId = jobId;
		this.transactionType = transactionType;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void parseDataCallback(String xmltagpath, HashMap hmap) throws Exception {
		// The text is looked up under the same tag path the parser reports. A missing entry is
		// stored as an empty string, not as NULL.
		String value = (String) hmap.get(xmltagpath);
		value = value == null ? "" : value.trim();
		// The statement is built as text, so every string part goes through getEscapeString. The
		// job id is an int and is appended as it stands.
		queries.add("insert into xml_data_info (JOB_ID, TRANSACTION_TYPE, XML_TAG_PATH, XML_TAG_VALUE) values (" + jobId + ",'"
				+ ConnectionUtil.getEscapeString(transactionType) + "','" + ConnectionUtil.getEscapeString(xmltagpath) + "','"
				+ ConnectionUtil.getEscapeString(value) + "')");
	}
}
