/* Stand-in for the reporting server's web-service schema type: a MIME attachment of an e-mail. */
package com.norbevia.developer.schemas.bibus._3;

import java.math.BigInteger;

public class MemoPartMIMEAttachment extends MemoPart {
	private String name;
	private String contentID;
	private String contentLocation;
	private String dataType;
	private BigInteger dataSize;
	private byte[] data;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContentID() {
		return contentID;
	}

	public void setContentID(String contentID) {
		this.contentID = contentID;
	}

	public String getContentLocation() {
		return contentLocation;
	}

	public void setContentLocation(String contentLocation) {
		this.contentLocation = contentLocation;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public BigInteger getDataSize() {
		return dataSize;
	}

	public void setDataSize(BigInteger dataSize) {
		this.dataSize = dataSize;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
