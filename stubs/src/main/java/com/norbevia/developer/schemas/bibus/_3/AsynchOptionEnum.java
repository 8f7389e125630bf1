/* Stand-in for the reporting server's web-service schema type: the names of the asynchronous conversation options. */
package com.norbevia.developer.schemas.bibus._3;

public class AsynchOptionEnum extends BusEnum {
	public static final AsynchOptionEnum conversationContext = new AsynchOptionEnum("conversationContext");

	private AsynchOptionEnum(String value) {
		super(value);
	}

	public static AsynchOptionEnum fromString(String value) {
		return (AsynchOptionEnum) lookup(AsynchOptionEnum.class, value);
	}
}
