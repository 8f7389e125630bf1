/* Stand-in for the reporting server's web-service schema type: the options of a content-store query. */
package com.norbevia.developer.schemas.bibus._3;

public class QueryOptions implements java.io.Serializable {
	private EncodingEnum dataEncoding;
	private RefProp[] refProps;

	public EncodingEnum getDataEncoding() {
		return dataEncoding;
	}

	public void setDataEncoding(EncodingEnum dataEncoding) {
		this.dataEncoding = dataEncoding;
	}

	public RefProp[] getRefProps() {
		return refProps;
	}

	public void setRefProps(RefProp[] refProps) {
		this.refProps = refProps;
	}
}
