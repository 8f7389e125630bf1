/*
 * Template for preparing delivery options. processDeliveryOptions calls the four build steps in a
 * fixed order between two trace messages, and subclasses supply each step and the attachments.
 */
package com.norbevia.dls;

import com.norbevia.jsmcommon.logging.SDSLogger;

public abstract class DeliveryOptionsBuilder
{
	public void processDeliveryOptions() throws DeliveryOptionsBuilderException
	{
		 	SDSLogger.getLogger( DLSCategory.TRACE).debug( "DeliveryOptionsBuilder:Preprocessing Delivery Options");		
			// A failing step throws straight out, so later steps and the closing trace message are
			// skipped.
			buildCMRecipients();
			buildExternalRecipients();
			buildSubject();
			buildBody();
			SDSLogger.getLogger( DLSCategory.TRACE).debug( "DeliveryOptionsBuilder:Finished preprocessing Delivery Options");   
	}
	
    protected abstract void buildCMRecipients() throws DeliveryOptionsBuilderException;   	
	protected abstract void buildExternalRecipients() throws DeliveryOptionsBuilderException;   	
	protected abstract void buildSubject() throws DeliveryOptionsBuilderException; 
	protected abstract void buildBody() throws DeliveryOptionsBuilderException; 
	public abstract Object[] getAttachments(); 
}
