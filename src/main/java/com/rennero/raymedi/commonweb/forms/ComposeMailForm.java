/*
 * Holds the fields of a mail being composed (sender, recipients, subject, body, import source,
 * schedule and save flag) as strings, and gathers uploaded files into a list. Most accessor names
 * lowercase the part after get or set, so the bean property names become "mailid", "checksave",
 * "fromid" and so on, and request parameters must use those spellings.
 */
package com.rennero.raymedi.commonweb.forms;

import com.rennero.raymedi.common.base.CommonCoreActionForm;

import java.util.ArrayList;

import org.apache.struts.upload.FormFile;

public class ComposeMailForm extends CommonCoreActionForm {
	private String fromId;

	private String toId;

	private String ccId;

	private String bccId;

	private String subject;

	private String content;

	/**
	 * Starts empty and only grows: each accepted upload is appended, so its order is the order in
	 * which the indexed setter was called.
	 */
	private ArrayList<FormFile> attachments = new ArrayList<>();

	private String importFilePath;

	private String importDb;

	private String scheduleTime;

	private String checkSave;

	private String mailId;

	/**
	 * Bound as property "mailid", not "mailId", because the JavaBeans name comes from the method
	 * name.
	 */
	public void setMailid(String mailId) {
		this.mailId = mailId;
	}

	public String getMailid() {
		return this.mailId;
	}

	public void setChecksave(String checkSave) {
		this.checkSave = checkSave;
	}

	public String getChecksave() {
		return this.checkSave;
	}

	public void setScheduletime(String scheduleTime) {
		this.scheduleTime = scheduleTime;
	}

	public String getScheduletime() {
		return this.scheduleTime;
	}

	public void setImportfilepath(String importFilePath) {
		this.importFilePath = importFilePath;
	}

	public String getImportfilepath() {
		return this.importFilePath;
	}

	public void setImportdb(String importDb) {
		this.importDb = importDb;
	}

	public String getImportdb() {
		return this.importDb;
	}

	public void setFromid(String fromId) {
		this.fromId = fromId;
	}

	public String getFromid() {
		return this.fromId;
	}

	public void setToid(String toId) {
		this.toId = toId;
	}

	public String getToid() {
		return this.toId;
	}

	public void setCcid(String ccId) {
		this.ccId = ccId;
	}

	public String getCcid() {
		return this.ccId;
	}

	public void setBccid(String bccId) {
		this.bccId = bccId;
	}

	public String getBccid() {
		return this.bccId;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSubject() {
		return this.subject;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return this.content;
	}

	/**
	 * The index is ignored; the file is appended only when its file name is non-empty, so an empty
	 * file input is dropped. The argument must be non-null, since getFileName() is called on it
	 * directly.
	 */
	public void setAttachments(int index, FormFile attachmentFile) {
		if (attachmentFile.getFileName().length() > 0)
			this.attachments.add(attachmentFile);
	}

	// not getAttachments(): a getter of a list would make the indexed property read-only to Struts
	public ArrayList<FormFile> getAttachmentList() {
		return this.attachments;
	}
}
