/* Stand-in for the reporting server's web-service schema type: an asynchronous conversation option. */
package com.norbevia.developer.schemas.bibus._3;

public class AsynchOption extends Option {
	private AsynchOptionEnum name;

	public AsynchOptionEnum getName() {
		return name;
	}

	public void setName(AsynchOptionEnum name) {
		this.name = name;
	}
}
