/* Stand-in for the reporting server's web-service schema type: the root of the parts of an e-mail body. */
package com.norbevia.developer.schemas.bibus._3;

public class MemoPart implements java.io.Serializable {
	private SmtpContentDispositionEnum contentDisposition;

	public SmtpContentDispositionEnum getContentDisposition() {
		return contentDisposition;
	}

	public void setContentDisposition(SmtpContentDispositionEnum contentDisposition) {
		this.contentDisposition = contentDisposition;
	}
}
