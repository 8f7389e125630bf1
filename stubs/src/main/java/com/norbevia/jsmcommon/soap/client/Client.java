/* Stand-in for the framework's SOAP client factory: hands out clients of the (in-memory) content manager. */
package com.norbevia.jsmcommon.soap.client;

import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

public class Client
{
	private static final Client INSTANCE = new Client();

	public static Client instance()
	{
		return INSTANCE;
	}

	/** A new content manager client acting for the account the headers name; close it after use. */
	public ContentManagerServiceClientPort getContentManagerServiceClient(JobBiBusHeaders headers)
	{
		return new ContentManagerServiceClientPort(headers);
	}
}
