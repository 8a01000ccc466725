/*
 * Mutable holder for an upload's form items, page count, noFormId and targetKey. The list and
 * targetKey start non-null and the numbers at 0. getFormItemList returns the held list itself, so
 * edits made through it change this object.
 */
package com.elrolin.cloudprinter.model;

import java.util.ArrayList;
import java.util.List;

public class UploadFileInfo {

	private List<FormItem> formItemList = new ArrayList<FormItem>();
	private long pageNumber = 0;

	private long noFormId = 0;

	private String targetKey = "";

	public List<FormItem> getFormItemList() {
		return formItemList;
	}

	public void setFormItemList(List<FormItem> formItemList) {
		this.formItemList = formItemList;
	}

	public long getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(long pageNumber) {
		this.pageNumber = pageNumber;
	}

	public String getTargetKey() {
		return targetKey;
	}

	public void setTargetKey(String targetKey) {
		this.targetKey = targetKey;
	}

	public long getNoFormId() {
		return noFormId;
	}

	public void setNoFormId(long noFormId) {
		this.noFormId = noFormId;
	}

}
