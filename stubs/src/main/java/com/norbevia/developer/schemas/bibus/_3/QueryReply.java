/* Stand-in for the reporting server's web-service schema type: the result of one content-store query request. */
package com.norbevia.developer.schemas.bibus._3;

public class QueryReply implements java.io.Serializable {
	private BaseClass[] queryResult;

	public BaseClass[] getQueryResult() {
		return queryResult;
	}

	public void setQueryResult(BaseClass[] queryResult) {
		this.queryResult = queryResult;
	}
}
