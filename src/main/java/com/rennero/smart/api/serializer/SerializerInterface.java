package com.rennero.smart.api.serializer;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.rennero.smart.api.metamodel.Segment;

import java.io.IOException;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

/**
 * Writes a read answer as JSON, piece by piece, to the response; puts the commas between values of the same
 * object or array. A record started with writeRecordStart or written open (writeRecord(.., false)) is closed by
 * writeRecordEnd.
 */
public class SerializerInterface {

	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	private final Writer writer;
	/** one entry per open object/array: true until its first value is written */
	private final Deque<Boolean> first = new ArrayDeque<Boolean>();
	/**
	 * Set by the first value written, at any level; close() flushes only then.
	 */
	private boolean written;

	public SerializerInterface(Writer writer) {
		this.writer = writer;
	}

	/**
	 * Writes a comma before every value except the first in the open object or array; at top level
	 * (empty stack) no comma is written.
	 */
	private void beforeValue() throws IOException {
		written = true;
		if (!first.isEmpty()) {
			if (!first.pop()) {
				writer.write(',');
			}
			first.push(Boolean.FALSE);
		}
	}

	private void open(String text) throws IOException {
		writer.write(text);
		first.push(Boolean.TRUE);
	}

	/**
	 * Pops the entry of the container being closed, so the enclosing one resumes its comma state.
	 */
	private void close(String text) throws IOException {
		writer.write(text);
		if (!first.isEmpty()) {
			first.pop();
		}
	}

	/** Writes text as the next value. */
	public void writeRaw(String text) throws IOException {
		beforeValue();
		writer.write(text);
	}

	public void writeArrayStart() throws IOException {
		beforeValue();
		open("[");
	}

	public void writeArrayEnd() throws IOException {
		close("]");
	}

	/** Starts {"name": */
	public void writeRecordStart(String name) throws IOException {
		beforeValue();
		open("{" + MAPPER.writeValueAsString(name) + ":");
	}

	/**
	 * The name is not used; only "}" is written.
	 */
	public void writeRecordEnd(String name) throws IOException {
		close("}");
	}

	/** Starts "name":[ (or "name":{) inside the current record. */
	public void writeSegmentStart(String name, boolean isArray) throws IOException {
		beforeValue();
		writer.write(MAPPER.writeValueAsString(name) + ":");
		open(isArray ? "[" : "{");
	}

	public void writeSegmentEnd(String name, boolean isArray) throws IOException {
		close(isArray ? "]" : "}");
	}

	/** Writes the current row as a whole record of all the segment's attributes. */
	public void writeRecord(ResultSet rs, Segment segment, String timeZoneId) throws IOException, SQLException {
		writeRecord(rs, segment, segment.getAttributeNamesToShow(null), timeZoneId, true);
	}

	/**
	 * Writes the fields of the current row (columns labelled with the attribute names); the record stays open
	 * for child segments unless close is true.
	 */
	public void writeRecord(ResultSet rs, Segment segment, String[] fields, String timeZoneId, boolean close)
			throws IOException, SQLException {
		beforeValue();
		open("{");
		Set<String> labels = new HashSet<String>();
		ResultSetMetaData meta = rs.getMetaData();
		// Labels are lowercased so matching is case-insensitive; label USERID matches field
		// userId. Fields with no such column are skipped.
		for (int i = 1; i <= meta.getColumnCount(); i++) {
			labels.add(meta.getColumnLabel(i).toLowerCase());
		}
		for (String field : fields) {
			if (labels.contains(field.toLowerCase())) {
				beforeValue();
				writer.write(MAPPER.writeValueAsString(field) + ":" + toJson(rs.getObject(field), timeZoneId));
			}
		}
		if (close) {
			close("}");
		}
	}

	private static String toJson(Object value, String timeZoneId) throws IOException {
		if (value instanceof java.util.Date) {
			// A new format is created per value because SimpleDateFormat is not thread-safe. With
			// no zone id the JVM default zone is used, and the output carries no offset.
			SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
			if (timeZoneId != null) {
				format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
			}
			return MAPPER.writeValueAsString(format.format((java.util.Date) value));
		}
		return MAPPER.writeValueAsString(value);
	}

	/** Writes the paging summary into the current record. */
	public void writeSummary(int count, int totalRecords, int page, int limit, int totalPages) throws IOException {
		// Each entry goes through writeRaw, so commas follow the array, giving
		// {"users":[...],"count":2,"total_records":45,...}.
		writeRaw("\"count\":" + count);
		writeRaw("\"total_records\":" + totalRecords);
		writeRaw("\"current_page\":" + page);
		writeRaw("\"per_page\":" + limit);
		writeRaw("\"total_pages\":" + totalPages);
	}

	/** Flushes what was written (nothing is sent when nothing was written, so an error answer can follow). */
	public void close() throws IOException {
		// Nothing is flushed when nothing was written, so the response stays free for an error
		// answer.
		if (written) {
			writer.flush();
		}
	}
}
