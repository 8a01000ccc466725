/*
 * Mutable bean for one form entry: its id and name plus long-valued check, direction, docType and
 * pageNumber, each with a getter and setter and no checks. All numeric fields start at 0 and
 * formName at null until a setter runs.
 */
package com.elrolin.cloudprinter.model;

public class FormItem {
	private long formId ;
	private long check = 0;
	private String formName;

	public long getCheck() {
		return check;
	}

	public void setCheck(long check) {
		this.check = check;
	}

	public long getDirection() {
		return direction;
	}

	public void setDirection(long direction) {
		this.direction = direction;
	}

	private long direction;

	public long getFormId() {
		return formId;
	}
		
	public void setFormId(long formId) {
		this.formId = formId;
	}
	public String getFormName() {
		return formName;
	}
	public void setFormName(String formName) {
		this.formName = formName;
	}

	public long getDocType() {
		return docType;
	}

	public void setDocType(long docType) {
		this.docType = docType;
	}

	public long getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(long pageNumber) {
		this.pageNumber = pageNumber;
	}

	private long docType;
	private long pageNumber;

}
