package com.norbevia.dls.util.attachmentcheck.strategy;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.DocumentContent;
import com.norbevia.developer.schemas.bibus._3.MemoPart;
import com.norbevia.developer.schemas.bibus._3.MemoPartMIMEAttachment;
import com.norbevia.developer.schemas.bibus._3.MemoPartObject;
import com.norbevia.developer.schemas.bibus._3.MemoPartString;
import com.norbevia.developer.schemas.bibus._3.Output;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.SmtpContentDispositionEnum;
import com.norbevia.dls.i18n.DlsI18NCode;
import com.norbevia.dls.smtp.EmailOptionsDeliverable;
import com.norbevia.dls.util.AttachmentsProcessorFactory;
import com.norbevia.dls.util.IAttachmentsProcessor;
import com.norbevia.dls.util.attachmentcheck.AttachmentProcessor;
import com.norbevia.dls.util.attachmentcheck.BaseAttachmentCheck;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.I18NUtil;
import com.norbevia.jsmcommon.util.DataSizeChecker;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Default strategy: replaces empty or offloaded attachments with a message and hands
 * attachments that exceed the size limit to the attachment processor.
 */
public class AttachmentCheckStrategy extends BaseAttachmentCheck
{
    // when set, used instead of the localized replacement messages
    public static String _zeroSizeTestMessage = null;

	private static final String DEFAULT_CONTENT_NAME = "content";
    private EmailOptionsDeliverable emailOptionsdeliverable;
	private AttachmentProcessor attachmentProcessor;
	private Charset utf8Charset;
    
    public AttachmentCheckStrategy(EmailOptionsDeliverable emailOptionsdeliverable, 
    		AttachmentProcessor attachmentProcessor) {
   		this.attachmentProcessor = attachmentProcessor;
    	this.setEmailOptionsdeliverable(emailOptionsdeliverable);
    	utf8Charset = Charset.forName("UTF-8");
	}

    /**
     * Return true if the attachment was replaced, false if it wasn't
     * 
     */
    public boolean checkAttachment(MemoPartMIMEAttachment mpma) 
	{          
        // Empty and offloaded attachments are handled first, so the size limit check below only
        // ever sees parts that still carry data.
        if (checkZeroSizeAttachments(mpma)) {
            return true;
        }
        
        // The size is computed again here because checkZeroSizeAttachments does not return it.
        long dataSize = DataSizeChecker.getObjectSize(mpma);
        if (!attachmentProcessor.isAttachmentSizeOK(dataSize)) {
        	attachmentProcessor.replaceAttachmentMemoPart(mpma, null, dataSize);
        	return true;
        }
        return false;
    }

    /**
     * Replace a zero length attachment with a message that the output is not available,
     * and an attachment without data with a message that it was removed.
     * 
     * @param mpma attachment to check.
     * 
     * @return true if the attachment was replaced, false if it wasn't
     */
    protected boolean checkZeroSizeAttachments(MemoPartMIMEAttachment mpma) 
    {
        // A null attachment counts as not replaced.
        if( mpma == null) return false;
        
        long dataSize = DataSizeChecker.getObjectSize(mpma);         
        // Zero or negative sizes are both treated as empty output and get the "not available"
        // message.
        if (dataSize <= 0) {
            processZeroSizeAttachment(mpma);
            return true;
        }
        else if (dataSize > 0 && mpma.getData() == null) {
            // remove attachments that have been offloaded
            processAttachmentExternalRemoval(mpma, formatSize(dataSize));
            return true;
        }
        return false;
        
    }

	protected void processZeroSizeAttachment(MemoPartMIMEAttachment mpma) {
        // A non-null test message overrides both localized messages.
        String msg = _zeroSizeTestMessage;
		if (msg == null) {
			// Without a deliverable the JVM default locale is used.
			Locale locale = emailOptionsdeliverable == null ? Locale.getDefault() : emailOptionsdeliverable.getLocale();
			// A part with no name is called "content" in the message.
			String contentName = mpma.getName() != null ? mpma.getName() : DEFAULT_CONTENT_NAME;
			
			if (isInlineContent(mpma)) {
				msg = I18NUtil.getMessage(DlsI18NCode.MSG_DS_OUTPUT_NOT_AVALABLE, contentName, locale);
					
			} else {
				msg = I18NUtil.getMessage(DlsI18NCode.MSG_DS_OUTPUT_NOT_AVALABLE, contentName, locale);
			}
		}
        replaceContentWithMessage(mpma, msg);
	}

	/**
	 * dataSizeMB is passed through unchanged as a message parameter.
	 */
	protected void processAttachmentExternalRemoval(MemoPartMIMEAttachment mpma, BigDecimal dataSizeMB) 
	{		
        String msg = _zeroSizeTestMessage;
        if (msg == null) {
			Locale locale = emailOptionsdeliverable == null ? Locale.getDefault() : emailOptionsdeliverable.getLocale();
			
			if (isInlineContent(mpma)) {
	        	// Inline content is named only by its size, while an attachment message also gives
	        	// its name and data type.
	        	Object[] msgParams = new Object[] { dataSizeMB };
				msg = I18NUtil.getMessage(I18NCode.MSG_CONTENT_REMOVED, msgParams, locale);			
			} else {
				Object[] msgParams = new Object[] { mpma.getName(), mpma.getDataType(), dataSizeMB};
				msg = I18NUtil.getMessage(I18NCode.MSG_ATTACHMENT_REMOVED, msgParams, locale);			
			}
        }
        replaceContentWithMessage(mpma, msg);
	}

	protected boolean isInlineContent(MemoPartMIMEAttachment mpma) {
		return mpma.getContentDisposition() != null && mpma.getContentDisposition().equals(SmtpContentDispositionEnum.inline);
	}

	/**
	 * The message replaces the data, type and size of the part in place; inline parts become HTML
	 * so they still render in the body.
	 */
	private void replaceContentWithMessage(MemoPartMIMEAttachment mpma, String msg) 
	{
		if (isInlineContent(mpma)) {
			msg = "<html><body>" + msg + "</body></html>";
			mpma.setDataType("text/html; charset=utf-8");
			
		} else {
			mpma.setDataType("text/plain; charset=utf-8");
			// ".txt" is appended so the plain text replacement opens as text, and a null name
			// becomes "null.txt".
			mpma.setName(mpma.getName() + ".txt");
		}

		mpma.setData(msg.getBytes(utf8Charset));
		// The data size is taken from the UTF-8 bytes, not the character count.
		mpma.setDataSize(BigInteger.valueOf(mpma.getData().length));
	}

    /**
     * Check a related attachment group.
     * 
     * @param mimeAttachments attachments to check.
     * 
     * @return the attachment that was replaced, or null if none was
     */
    public MemoPartMIMEAttachment checkRelatedAttachments(List<?> mimeAttachments, String fileName, boolean inLine) {
        MemoPartMIMEAttachment mpma = null;
        // Null or empty input returns null without checking anything.
        if (mimeAttachments == null || mimeAttachments.size() == 0 ) return mpma;
        AttachmentsSortedList attachmentList = new AttachmentsSortedList();
        if(mimeAttachments != null){
            attachmentList.addAttachments(mimeAttachments);
        }
        
        // The first element is taken as the main part and must be a MemoPartMIMEAttachment, or the
        // cast throws.
        MemoPartMIMEAttachment relatedMainPart = (MemoPartMIMEAttachment) mimeAttachments.get(0);
        // An empty or offloaded main part is replaced and returned before the group size is
        // checked.
        if (checkZeroSizeAttachments(relatedMainPart)) {
            return relatedMainPart;
        }
        
        // The limit is applied to the whole group's total size, not to each part.
        if( attachmentProcessor != null && !attachmentProcessor.isAttachmentSizeOK(attachmentList.getTotalSize())) {
            // group too large: replace the first part with a plain text message
            Object attachment = attachmentList.get(0);
            if (attachment instanceof MemoPartMIMEAttachment) {
                mpma = (MemoPartMIMEAttachment) attachment; 
                mpma.setName(fileName);
                mpma.setContentLocation(null);
                mpma.setDataType("text/plain; charset=utf-8");
                attachmentProcessor.replaceAttachmentMemoPart(mpma, null, DataSizeChecker.getObjectSize(attachment));
            }
            
        } 
        // clear only empties this local list and leaves the caller's attachments untouched.
        attachmentList.clear();
        return mpma;
    }


    /**
     * Check the MIME attachments and all objects in the attachmentsMap of the given MemoPart,
     * replacing attachments while the total size is over the limit, then load all attachments.
     * 
     * @param memoPart top level memopart
     * @param attachmentsMap attachments to filter
     * @param mimeAttachments attachments in the input list
     */
    public void checkAllAttachments(
    		MemoPart memoPart, 
    		MemoPartObject inlineMemoPartObject,
    		Map<SearchPathSingleObject, BaseClass> attachmentsMap, 
    		List<?> mimeAttachments) {
        // MIME attachments and stored outputs are pooled into one list so that the limit applies
        // to their combined size.
        AttachmentsSortedList attachmentList = new AttachmentsSortedList();
        if(mimeAttachments != null){
            attachmentList.addAttachments(mimeAttachments);
        }
        if( attachmentsMap != null){
            SearchPathSingleObject inlineSp = inlineMemoPartObject != null ? inlineMemoPartObject.getSearchPath() : null;
            attachmentList.addBaseClassAttachments(attachmentsMap, inlineSp);
        }

        
        // The largest estimated attachment comes first, so the fewest replacements bring the total
        // under the limit.
        attachmentList.sortByEstimate();
        
        // The total is recomputed on every pass, so the loop stops as soon as the replacements
        // already made fit the limit. Without a processor no size check is made.
        for( int i=0; attachmentProcessor != null && (i<attachmentList.size()) && !attachmentProcessor.isAttachmentSizeOK(attachmentList.getTotalSize()); i++)
        {
            Object attachment = attachmentList.get(i);
            processAttachment(attachment, attachmentList, inlineMemoPartObject, attachmentsMap, attachmentProcessor, memoPart);
        }
        
        
        // Loading runs whether or not anything was replaced; without a map there is nothing to load.
        if( attachmentsMap != null && AttachmentsProcessorFactory.getInstance() != null){
            //loading all attachments.
            IAttachmentsProcessor ap = AttachmentsProcessorFactory.getInstance();
            ap.loadAllAttachments(attachmentsMap.entrySet(), this.getEmailOptionsdeliverable());
             
        }
    }


    protected void processAttachment(Object attachment, AttachmentsSortedList attachmentList, MemoPartObject inlineMemoPartObject,
            Map<SearchPathSingleObject, BaseClass> attachmentsMap, AttachmentProcessor attachmentProcessor, MemoPart memoPart) {
        if( attachmentProcessor != null)
        {
            if (attachment instanceof MemoPartMIMEAttachment) 
            {
            	MemoHolders memoObjects = new MemoHolders();
            	findMemoObject(memoPart, (MemoPartMIMEAttachment) attachment, memoObjects);
            	attachmentProcessor.replaceAttachmentMemoPart((MemoPartMIMEAttachment) attachment, memoObjects.parentMemoPart, DataSizeChecker.getObjectSize(attachment));
            }
            else if( attachment instanceof Output || attachment instanceof DocumentContent)
            {   
                BaseClass attachmentObject = (BaseClass)attachment;
                SearchPathSingleObject searchPath = null;
                // This is a reverse lookup by equals. If nothing matches, searchPath is left at
                // the last key, and it is null only for an empty map.
                Set<SearchPathSingleObject> keys = attachmentsMap.keySet();
                Iterator<SearchPathSingleObject> itr = keys.iterator();
                while(itr.hasNext()){
                    searchPath = itr.next();
                    if( attachmentsMap.get(searchPath).equals(attachmentObject)){
                        break;
                    }
                        
                }
                if( searchPath != null){
                	MemoHolders memoObjects = new MemoHolders();
                	findMemoObject(memoPart, searchPath, memoObjects);
                	// The object is inline only when the inline part's search path equals the one
                	// found.
                	boolean isInline = inlineMemoPartObject ==  null || inlineMemoPartObject.getSearchPath() == null ? 
                			false : inlineMemoPartObject.getSearchPath().equals(searchPath);
                			
                	attachmentProcessor.replaceAttachmentMemoPart(memoObjects.memoPartObject, memoObjects.parentMemoPart, attachmentObject, isInline);         
                }
            } 
        }
    }
	
    /**
     * Return if the memopart string was replaced
     */
	public boolean checkMemoPartString(MemoPartString mps) {
		// This delegates to the processor, so a null processor throws here.
		return attachmentProcessor.replaceMemoPartString(mps);
	}

	public AttachmentProcessor getAttachmentProcessor() {
		return attachmentProcessor;
	}

	public void setAttachmentProcessor(AttachmentProcessor attachmentProcessor) {
		this.attachmentProcessor = attachmentProcessor;
	}

	public EmailOptionsDeliverable getEmailOptionsdeliverable() {
		return emailOptionsdeliverable;
	}

	public void setEmailOptionsdeliverable(
			EmailOptionsDeliverable emailOptionsdeliverable) {
		this.emailOptionsdeliverable = emailOptionsdeliverable;
	}
    
    
    
}
