/*
 * Holds a serializable record that pairs an item's own seq, name and type with the seq, name and
 * code of a receipt account code, and gives each instance an id from a static counter.
 */
package com.dalvera.voj.adapter.item;

import java.io.Serializable;

public class ReceiptAccountCodeItem implements Serializable{

	private static final long serialVersionUID = -1586987653093943671L;

	//index
	private static long index;
	
	/**
	 * Set from the counter when the object is built, but setId can overwrite it with any value.
	 */
	private long Id;	
	private long seq;
	private String name;
	private String type;
	
	private long receiptAccountCodeSeq;
	private String receiptAccountCodeName;
	private String receiptAccountCodeCode;
	
	public ReceiptAccountCodeItem() {
		// Takes the counter's current value and then advances it, so the first instance gets 0 and
		// the next gets 1; being static, the counter is not serialized and starts again at 0 in
		// each process.
		this.Id = index++;
	}
	
	public long getId() {
		return Id;
	}

	public void setId(long id) {
		this.Id = id;
	}
	
	public long getSeq() {
		return seq;
	}

	public void setSeq(long seq) {
		this.seq = seq;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getReceiptAccountCodeSeq() {
		return receiptAccountCodeSeq;
	}

	public void setReceiptAccountCodeSeq(long receiptAccountCodeSeq) {
		this.receiptAccountCodeSeq = receiptAccountCodeSeq;
	}

	public String getReceiptAccountCodeName() {
		return receiptAccountCodeName;
	}

	public void setReceiptAccountCodeName(String receiptAccountCodeName) {
		this.receiptAccountCodeName = receiptAccountCodeName;
	}

	public String getReceiptAccountCodeCode() {
		return receiptAccountCodeCode;
	}

	public void setReceiptAccountCodeCode(String receiptAccountCodeCode) {
		this.receiptAccountCodeCode = receiptAccountCodeCode;
	}
	
	
}
