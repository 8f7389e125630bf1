/*
 * Decides, for each attachment of a delivered report, whether it goes through the held processor
 * (a zipping one by default) or through the no-op processor, then applies those choices.
 * checkAllAttachments gathers MIME parts and stored objects into an AttachmentsSortedList. It
 * assigns processors only when their combined size exceeds the uncompressed attachment limit,
 * loads stored attachments through the factory's processor if one exists, and then processes each
 * entry. checkRelatedAttachments handles one report's parts and falls back to the truncation
 * strategy when zipping yields nothing.
 */
package com.norbevia.dls.util.attachmentcheck.strategy;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.MemoPart;
import com.norbevia.developer.schemas.bibus._3.MemoPartMIMEAttachment;
import com.norbevia.developer.schemas.bibus._3.MemoPartObject;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.dls.smtp.EmailOptionsDeliverable;
import com.norbevia.dls.util.AttachmentsProcessorFactory;
import com.norbevia.dls.util.EmailLimits;
import com.norbevia.dls.util.IAttachmentsProcessor;
import com.norbevia.dls.util.attachmentcheck.AttachmentProcessor;
import com.norbevia.dls.util.attachmentcheck.NullAttachmentProcessor;
import com.norbevia.dls.util.attachmentcheck.ZippingAttachmentProcessor;
import com.norbevia.jsmcommon.util.DataSizeChecker;

import java.util.List;
import java.util.Map;

/**
 * This strategy uses zip compression as much as possible on individual attachments.
 * If the size of all attachments together is too large, it will zip them all together.
 */
public class ZipAttachmentCheckStrategy extends AttachmentCheckStrategy 
{
	/**
	 * Shared no-op processor for attachments that need no change; the subclass returns it too.
	 */
	protected NullAttachmentProcessor nullProcessor = new NullAttachmentProcessor();

	public ZipAttachmentCheckStrategy(EmailOptionsDeliverable eod, AttachmentProcessor processor)
	{
		super(eod,processor);
	}
	
	public ZipAttachmentCheckStrategy(EmailOptionsDeliverable eod)
	{
		// checkRelatedAttachments casts the held processor to ZippingAttachmentProcessor, so it
		// needs a zipping processor like this one.
		super(eod,new ZippingAttachmentProcessor(eod));
	}

	/**
	 * Checks all the mime attachments of this report and zips them together if they are too large.
	 * @param mimeAttachments
	 * @param fileName
	 * @param inline
	 * @return mpma a zipped (or, failing that, truncated) attachment if processing was necessary
	 */
	public MemoPartMIMEAttachment checkRelatedAttachments(List<?> mimeAttachments,String fileName,boolean inline) {
		MemoPartMIMEAttachment mpma = null;
		// Empty input and inline parts are left alone, so null means no replacement, as it does
		// when the size check below passes.
		if (mimeAttachments == null || mimeAttachments.size() == 0 || inline) return mpma;
    	AttachmentsSortedList attachmentList = new AttachmentsSortedList();
    	if (mimeAttachments != null) attachmentList.addAttachments(mimeAttachments);
        // The sorted list's first entry is taken as the report's main part and decides the
        // zero-size shortcut.
        MemoPartMIMEAttachment relatedMainPart =  (MemoPartMIMEAttachment) attachmentList.get(0);
        if (checkZeroSizeAttachments(relatedMainPart)) return relatedMainPart;
        if(!getAttachmentProcessor().isAttachmentSizeOK(attachmentList.getTotalSize()))
		{
		    // The content type comes from the caller's first element, not from the sorted list's
		    // first entry.
		    String contentType = getDataType(mimeAttachments.get(0));
			ZippingAttachmentProcessor zipProcessor = (ZippingAttachmentProcessor)getAttachmentProcessor(); 
			mpma = zipProcessor.makeZippedAttachmentPart(mimeAttachments,fileName,contentType, inline);
			// If no zipped part came back the zip would not fit, so truncate instead
			if (mpma == null){
				mpma = AttachmentCheckStrategyFactory.getTruncationStrategy().checkRelatedAttachments(mimeAttachments, fileName, inline);
			}
		}
		return mpma;
	}
	
	public void checkAllAttachments(MemoPart memoPart,MemoPartObject inlineMemoPartObject, Map<SearchPathSingleObject,BaseClass> attachmentsMap, List<?> mimeAttachments){
		AttachmentsSortedList attachmentList= new AttachmentsSortedList();
    	if (mimeAttachments != null) attachmentList.addAttachments(mimeAttachments);
    	if (attachmentsMap != null)
    	{
    		SearchPathSingleObject inlineSp = (inlineMemoPartObject != null)?inlineMemoPartObject.getSearchPath():null;
    		attachmentList.addBaseClassAttachments(attachmentsMap,inlineSp);
    	}
    	// Processors are chosen here, before loading and before the loop, which reads them back
    	// with getProcessor.
    	setRecommendedAttachmentProcessorList(attachmentList); 
		if (attachmentsMap != null && AttachmentsProcessorFactory.getInstance() != null){
			IAttachmentsProcessor ap = AttachmentsProcessorFactory.getInstance();
			ap.loadAllAttachments(attachmentsMap.entrySet(), getEmailOptionsdeliverable());
		}
		for(int i = 0; i < attachmentList.size(); i++){
			Object attachment = attachmentList.get(i);
			processAttachment(attachment, attachmentList, inlineMemoPartObject, attachmentsMap, attachmentList.getProcessor(attachment), memoPart);
		}
	}
	
	protected boolean setProcessor(AttachmentsSortedList attachmentList, AttachmentProcessor recomended){
		boolean oneSet = false;
		// The size test runs before each assignment, so attachments switch in list order only
		// until the estimated processed size fits. If it already fits, none switch and false is
		// returned.
		for(int i = 0; i < attachmentList.size() && !recomended.isAttachmentSizeOK(attachmentList.estimateProcessedSize()); i++){
			Object attachment = attachmentList.get(i);
			oneSet |= attachmentList.setProcessor(attachment, recomended);
		}
		return oneSet;
	}
	
    /**
     * Private, so the subclass's method of the same name does not replace it here.
     */
    private void setRecommendedAttachmentProcessorList(AttachmentsSortedList attachmentList)
    {
		long totalSize = attachmentList.getTotalSize();
		// Within the uncompressed limit no processor is assigned and the order is left as added.
		if (!EmailLimits.exceedsUncompressedAttachmentLimit(totalSize)) return;
		setBestIndividualProcessors(attachmentList);
		// Sorting by the held processor's estimated reduction sets the order in which
		// checkAllAttachments processes entries.
		attachmentList.sortByEstimatedReduction(getAttachmentProcessor());
    }
    
    protected void setBestIndividualProcessors(AttachmentsSortedList attachmentList){
		for(int i = 0; i < attachmentList.size() ; i++){
			Object attachment = attachmentList.get(i);
			AttachmentProcessor bestProcessor	 = getAttachmentProcessor(attachment);
			attachmentList.setProcessor(attachment, bestProcessor);
		}
	}
	
    protected AttachmentProcessor getAttachmentProcessor(Object attachment){	
		AttachmentProcessor processor = nullProcessor;
		// Already-zipped data is never zipped again, whatever its size.
		if("application/x-zip-compressed".equals(getDataType(attachment))) { //If it is a zip attachment then do nothing
			return processor;
		}
		// Example: with a 5 MB uncompressed limit, a 7 MB PDF gets the held processor, while a 3
		// MB one keeps the no-op processor.
		if(EmailLimits.exceedsUncompressedAttachmentLimit(DataSizeChecker.getObjectSize(attachment)))
		{
			processor = getAttachmentProcessor();
		}
		return processor;
	}
    
}
