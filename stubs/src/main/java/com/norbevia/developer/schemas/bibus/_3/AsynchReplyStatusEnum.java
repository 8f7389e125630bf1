/* Stand-in for the reporting server's web-service schema type: the state of an asynchronous conversation. */
package com.norbevia.developer.schemas.bibus._3;

public class AsynchReplyStatusEnum extends BusEnum {
	public static final AsynchReplyStatusEnum conversationComplete = new AsynchReplyStatusEnum("conversationComplete");

	private AsynchReplyStatusEnum(String value) {
		super(value);
	}

	public static AsynchReplyStatusEnum fromString(String value) {
		return (AsynchReplyStatusEnum) lookup(AsynchReplyStatusEnum.class, value);
	}
}
