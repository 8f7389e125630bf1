/* Stand-in for the reporting server's web-service schema type: a multipart part of an e-mail. */
package com.norbevia.developer.schemas.bibus._3;

public class MemoPartComposite extends MemoPart {
	private String name;
	private SmtpContentTypeEnum contentType;
	private MemoPart[] parts;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public SmtpContentTypeEnum getContentType() {
		return contentType;
	}

	public void setContentType(SmtpContentTypeEnum contentType) {
		this.contentType = contentType;
	}

	public MemoPart[] getParts() {
		return parts;
	}

	public void setParts(MemoPart[] parts) {
		this.parts = parts;
	}
}
