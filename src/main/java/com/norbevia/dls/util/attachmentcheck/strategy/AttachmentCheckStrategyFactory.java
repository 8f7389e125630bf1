/*
 * Chooses the attachment check strategy from two email limits: the total size limit and the
 * uncompressed attachment limit. A limit counts as set only when it is greater than zero, so a
 * zero or negative value turns it off.
 */
package com.norbevia.dls.util.attachmentcheck.strategy;

import com.norbevia.dls.smtp.EmailOptionsDeliverable;
import com.norbevia.dls.util.EmailLimits;
import com.norbevia.dls.util.attachmentcheck.TruncationAttachmentProcessor;

public class AttachmentCheckStrategyFactory {

	
	public static AttachmentCheckStrategy getStrategy(EmailOptionsDeliverable emailOptionsdeliverable)
	{
		AttachmentCheckStrategy attachmentStrategy = null;
        boolean attachmentLimitSet = EmailLimits.getTotalSizeLimit() > 0;
        boolean zippingAttachments = EmailLimits.getUncompressedAttachmentLimit() > 0;
        // Both limits set gives zip-or-truncate, only the uncompressed limit gives zip, only the
        // total limit gives truncation, and neither gives the no-check strategy.
        if (attachmentLimitSet && zippingAttachments) {
            attachmentStrategy = new ZipOrTruncateAttachmentCheckStrategy(emailOptionsdeliverable);
            
        } else if (zippingAttachments) {
        	attachmentStrategy = new ZipAttachmentCheckStrategy(emailOptionsdeliverable);
        	
        } else if (attachmentLimitSet) {
        	attachmentStrategy = new AttachmentCheckStrategy(emailOptionsdeliverable, new TruncationAttachmentProcessor());
        	
        } else {
        	attachmentStrategy = new NoAttachmentCheckStrategy(emailOptionsdeliverable);
        }

		return attachmentStrategy;
	}

	/**
	 * Reads no limits and passes null options, so replacement messages fall back to the default
	 * locale.
	 */
	public static AttachmentCheckStrategy getTruncationStrategy()
	{
		return new AttachmentCheckStrategy(null, new TruncationAttachmentProcessor());
	}
}
