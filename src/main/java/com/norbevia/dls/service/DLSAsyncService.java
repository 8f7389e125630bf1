/*
 * The delivery service's form of the shared asynchronous service, with the delivery trace category
 * and its own default wait thresholds.
 */
package com.norbevia.dls.service;

import com.norbevia.dls.DLSCategory;
import com.norbevia.jsmcommon.soap.service.AsyncServiceImpl;
import com.norbevia.pogo.pdk.MessageContext;

public class DLSAsyncService extends AsyncServiceImpl 
{
	public DLSAsyncService(DLSHandler handler, MessageContext context)
	{
		super(handler, DLSCategory.TRACE, context);
	}

	protected int getDefaultPrimaryThreshold()
	{
		// Each default is passed to calculateThreshold together with its property key.
		return calculateThreshold(7, "primary.wait.dls");
	}

	protected int getDefaultSecondaryThreshold()
	{
		return calculateThreshold(120, "secondary.wait.dls");
	}

}
