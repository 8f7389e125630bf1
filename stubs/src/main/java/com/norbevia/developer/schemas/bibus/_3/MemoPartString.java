/* Stand-in for the reporting server's web-service schema type: a text part of an e-mail. */
package com.norbevia.developer.schemas.bibus._3;

public class MemoPartString extends MemoPart {
	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
