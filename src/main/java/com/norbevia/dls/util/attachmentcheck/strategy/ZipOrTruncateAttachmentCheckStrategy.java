/*
 * Chooses one of three processors for each attachment: the no-op one, a zipping one kept in its
 * own field, or the truncating one held by the superclass. An attachment over the uncompressed
 * limit is zipped, one over only the total e-mail limit is truncated, and plain text is never
 * touched. checkAllAttachments runs truncations before stored attachments are loaded and the other
 * processors after. If the message is still over the total limit, it then truncates further
 * entries until it fits.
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
import com.norbevia.dls.util.EmailLimits;
import com.norbevia.dls.util.IAttachmentsProcessor;
import com.norbevia.dls.util.attachmentcheck.AttachmentProcessor;
import com.norbevia.dls.util.attachmentcheck.TruncationAttachmentProcessor;
import com.norbevia.dls.util.attachmentcheck.ZippingAttachmentProcessor;
import com.norbevia.jsmcommon.util.DataSizeChecker;

import java.util.List;
import java.util.Map;

/**
 * Keeps a zipping processor next to the truncating processor held by the superclass.
 * Attachments are zipped where that is enough and truncated otherwise.
 */
public class ZipOrTruncateAttachmentCheckStrategy extends ZipAttachmentCheckStrategy
{

    /**
     * Kept apart from the superclass's processor, so the no-argument getAttachmentProcessor still
     * returns the truncating one.
     */
    private ZippingAttachmentProcessor zipAttachmentProcessor; 
	public ZipOrTruncateAttachmentCheckStrategy()
	{
		// Without a deliverable both processors work alone, on the default SMTP session.
		super(null,new TruncationAttachmentProcessor());
		zipAttachmentProcessor = new ZippingAttachmentProcessor(null);
	}
    public ZipOrTruncateAttachmentCheckStrategy(EmailOptionsDeliverable eod)
	{
		super(eod,new TruncationAttachmentProcessor());
        setEmailOptionsdeliverable(eod);
        zipAttachmentProcessor = new ZippingAttachmentProcessor(eod);
    }
    
    public MemoPartMIMEAttachment checkRelatedAttachments(List<?> mimeAttachments, String fileName, boolean inline)
    {
			MemoPartMIMEAttachment attachment = null;
			// Unlike the superclass, inline parts are processed too.
			if (mimeAttachments == null || mimeAttachments.size() == 0) return attachment;
			AttachmentsSortedList attachmentList = new AttachmentsSortedList();
			if (mimeAttachments != null) attachmentList.addAttachments(mimeAttachments);
			MemoPartMIMEAttachment relatedMainPart =  (MemoPartMIMEAttachment) attachmentList.get(0);
			if (checkZeroSizeAttachments(relatedMainPart)) return relatedMainPart;
			// The main part's own size picks zip, truncate or nothing; with the no-op processor
			// neither branch runs and null is returned.
			AttachmentProcessor processor = getAttachmentProcessor(relatedMainPart);
			// priority 2: zip, priority 1: truncate
			if (processor.priority() == AttachmentProcessor.ZIPPING_PRIORITY){
				ZippingAttachmentProcessor zipProcessor = (ZippingAttachmentProcessor)processor; 
				// All related parts go into the zip, labelled with the main part's data type.
				attachment = zipProcessor.makeZippedAttachmentPart(mimeAttachments,fileName,relatedMainPart.getDataType(), inline);
			}
			// When truncating, only the main part is replaced
			else if (processor.priority() == AttachmentProcessor.TRUNCATION_PRIORITY){
				// Only the main part is renamed to fileName and replaced in place, with its
				// current size passed along.
				relatedMainPart.setName(fileName);
				processor.replaceAttachmentMemoPart(relatedMainPart, null, DataSizeChecker.getObjectSize(relatedMainPart));
				attachment = relatedMainPart;
			}
			return attachment;
    }

	/**
	 * Uses the stricter limit when both are positive, otherwise the larger one, so a limit of zero
	 * or less is not taken while the other is positive. Example: a 10 MB total limit and a 5 MB
	 * uncompressed limit check against 5 MB; 10 MB and 0 check against 10 MB.
	 */
	private boolean isDataSizeOk(long size) {
		long emailSizeLimit = EmailLimits.getTotalSizeLimit();
		long zipLimit = EmailLimits.getUncompressedAttachmentLimit();
		long checkLimit;
		if(emailSizeLimit>0 && zipLimit>0){
			checkLimit = Math.min(emailSizeLimit, zipLimit);
		}else{
			checkLimit = Math.max(emailSizeLimit, zipLimit);
		}
		return DataSizeChecker.checkSize(size,checkLimit);
	}

	@Override
	public boolean checkMemoPartString(MemoPartString mps){
		return getTruncatingAttachmentProcessor().replaceMemoPartString(mps);
	}

	/**
	 * The superclass's no-argument accessor returns the truncating processor passed to the
	 * constructor.
	 */
	private AttachmentProcessor getTruncatingAttachmentProcessor() {
		return super.getAttachmentProcessor();
	}

	private void setRecommendedAttachmentProcessorList(AttachmentsSortedList attachmentList)
	{
		long totalSize = attachmentList.getTotalSize();
		// When the total fits both limits, no processor is assigned at all.
		if (isDataSizeOk(totalSize)){
			return;
		}
		setBestIndividualProcessors(attachmentList);
		attachmentList.sortByEstimatedReduction(zipAttachmentProcessor);
		// If the estimate after zipping still exceeds the total limit, entries are reordered by
		// truncation gain and switched to truncation until the estimate fits. They are then put
		// back in estimate order.
		if(EmailLimits.exceedsTotalSizeLimit(attachmentList.estimateProcessedSize())){
			attachmentList.sortByEstimatedReduction(getTruncatingAttachmentProcessor());
			setProcessor(attachmentList, getTruncatingAttachmentProcessor());
			attachmentList.sortByEstimate();
		}
	}

	public void checkAllAttachments(MemoPart memoPart, MemoPartObject inlineMemoPartObject, Map<SearchPathSingleObject, BaseClass> attachmentsMap, List<?> mimeAttachments){
		AttachmentsSortedList attachmentList= new AttachmentsSortedList();
		if (mimeAttachments != null) attachmentList.addAttachments(mimeAttachments);
		if (attachmentsMap != null)
		{
			SearchPathSingleObject inlineSp = (inlineMemoPartObject != null)?inlineMemoPartObject.getSearchPath():null;
			attachmentList.addBaseClassAttachments(attachmentsMap,inlineSp);
		}
		// Resolves to this class's private method, not the superclass's, because private methods
		// are not overridden.
		setRecommendedAttachmentProcessorList(attachmentList);
		int i;
		// Truncated attachments are processed before all attachments are loaded
		for (i = 0; i < attachmentList.size() ; i++){
			Object attachment = attachmentList.get(i);
			AttachmentProcessor processor = attachmentList.getProcessor(attachment);
			if (processor.priority() == AttachmentProcessor.TRUNCATION_PRIORITY){
				processAttachment(attachment, attachmentList, inlineMemoPartObject, attachmentsMap, processor, memoPart);
			}	
		}
		if (attachmentsMap != null && AttachmentsProcessorFactory.getInstance() != null){
			IAttachmentsProcessor ap = AttachmentsProcessorFactory.getInstance();
			ap.loadAllAttachments(attachmentsMap.entrySet(), getEmailOptionsdeliverable());
		}
		for(i = 0; i < attachmentList.size(); i++){
			Object attachment = attachmentList.get(i);
			AttachmentProcessor processor = attachmentList.getProcessor(attachment);
			if (processor.priority() != AttachmentProcessor.TRUNCATION_PRIORITY){
				processAttachment(attachment, attachmentList, inlineMemoPartObject, attachmentsMap, attachmentList.getProcessor(attachment), memoPart);
			}	
		}
		// A last pass for when processing still leaves the message over the total limit. It clears
		// estimates, sorts entries by size and truncates them in that order.
		if(EmailLimits.exceedsTotalSizeLimit(attachmentList.getTotalSize())){
			attachmentList.resetEstimate();
			attachmentList.sortBySize();
			// The real total is checked again before each truncation, so no more entries are cut
			// than needed.
			for(i = 0; i < attachmentList.size() && EmailLimits.exceedsTotalSizeLimit(attachmentList.getTotalSize()); i++){
				Object attachment = attachmentList.get(i);
				processAttachment(attachment, attachmentList, inlineMemoPartObject, attachmentsMap, getTruncatingAttachmentProcessor(), memoPart);
			}
		}
	}

	@Override
	public boolean checkAttachment(MemoPartMIMEAttachment mpma){
		// Zero-size parts count as handled and return true.
		if (checkZeroSizeAttachments(mpma)) return true;
		long size = DataSizeChecker.getObjectSize(mpma);
		// false means the part fits and is left unchanged; true means the chosen processor was
		// applied.
		if(isDataSizeOk(size)) return false;
		AttachmentProcessor processor = getAttachmentProcessor(mpma);
		processor.replaceAttachmentMemoPart(mpma, null, size);
		return true;
	}

	@Override
	protected AttachmentProcessor getAttachmentProcessor(Object attachment){
		AttachmentProcessor processor = nullProcessor;
		// Here plain text is exempt, while the superclass exempts zip files instead.
		if("text/plain".equals(getDataType(attachment))) { //If it is a text attachment then do nothing
			return processor;
		}
		long size = DataSizeChecker.getObjectSize(attachment);
		// Zipping is checked before truncation. Example: with a 20 MB uncompressed limit and a 10
		// MB total limit, a 25 MB file is zipped, a 15 MB file truncated and an 8 MB file left
		// alone.
		if(EmailLimits.exceedsUncompressedAttachmentLimit(size))
		{
			processor = zipAttachmentProcessor;
		}
		else if(EmailLimits.exceedsTotalSizeLimit(size)){
			processor = getTruncatingAttachmentProcessor();
		}
		return processor;
	}

}
