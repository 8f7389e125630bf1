/*
 * Turns off size-driven replacement by giving the base strategy a NullAttachmentProcessor and
 * overriding the group checks. Empty or offloaded parts are still swapped for a message, and
 * attachments in the map are still loaded.
 */
package com.norbevia.dls.util.attachmentcheck.strategy;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.MemoPart;
import com.norbevia.developer.schemas.bibus._3.MemoPartMIMEAttachment;
import com.norbevia.developer.schemas.bibus._3.MemoPartObject;
import com.norbevia.developer.schemas.bibus._3.MemoPartString;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.dls.smtp.EmailOptionsDeliverable;
import com.norbevia.dls.util.AttachmentsProcessorFactory;
import com.norbevia.dls.util.IAttachmentsProcessor;
import com.norbevia.dls.util.attachmentcheck.NullAttachmentProcessor;

import java.util.List;
import java.util.Map;

public class NoAttachmentCheckStrategy extends AttachmentCheckStrategy {

	public NoAttachmentCheckStrategy(EmailOptionsDeliverable emailOptionsdeliverable){
		super(emailOptionsdeliverable, new NullAttachmentProcessor());
	}
	
	/**
	 * The zero-size and offloaded checks of the base still run before the processor's size test.
	 */
	public boolean checkAttachment(MemoPartMIMEAttachment mpma) {
		return super.checkAttachment(mpma);
	}

    /**
     * Return the related main part if it was replaced, null if it wasn't.
     */
	public MemoPartMIMEAttachment checkRelatedAttachments(List<?> mimeAttachments, String fileName, boolean inline) {
        // Only the first part of the group is checked, and the group total is never compared to a
        // limit. Callers must pass a non-empty list whose first element is a
        // MemoPartMIMEAttachment.
        MemoPartMIMEAttachment relatedMainPart = (MemoPartMIMEAttachment) mimeAttachments.get(0);
        if (checkZeroSizeAttachments(relatedMainPart)) {
            return relatedMainPart;
        }
		return null;
	}

	public void checkAllAttachments(MemoPart memoPart, MemoPartObject inlineMemoPartObject,
			Map<SearchPathSingleObject, BaseClass> attachmentsMap,
			List<?> mimeAttachments) {
		
        // Goes straight to loading, with no sorting or replacement loop. The map must be non-null
        // whenever a processor instance exists.
        if( AttachmentsProcessorFactory.getInstance() != null){
            //loading all attachments.
            IAttachmentsProcessor ap = AttachmentsProcessorFactory.getInstance();
            ap.loadAllAttachments(attachmentsMap.entrySet(), this.getEmailOptionsdeliverable());
             
        }
	}

	public boolean checkMemoPartString(MemoPartString mps) {
		// Answers without asking the processor, so strings are never replaced.
		return false; // no replacement
	}
}
