package com.norbevia.dls.util.attachmentcheck;

import com.norbevia.developer.schemas.bibus._3.Base64BinaryMIMEProp;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.DocumentContent;
import com.norbevia.developer.schemas.bibus._3.MemoPart;
import com.norbevia.developer.schemas.bibus._3.MemoPartComposite;
import com.norbevia.developer.schemas.bibus._3.MemoPartMIMEAttachment;
import com.norbevia.developer.schemas.bibus._3.MemoPartObject;
import com.norbevia.developer.schemas.bibus._3.MemoPartString;
import com.norbevia.developer.schemas.bibus._3.NonNegativeIntegerProp;
import com.norbevia.developer.schemas.bibus._3.Output;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.developer.schemas.bibus._3.SmtpContentDispositionEnum;
import com.norbevia.developer.schemas.bibus._3.SmtpContentTypeEnum;
import com.norbevia.developer.schemas.bibus._3.StringProp;
import com.norbevia.dls.util.EmailLimits;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.I18NMessage;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Locale;

/**
 * This class replaces the over sized file attachments, with a txt file 
 * embedded in it, which by default warns the user about the oversized
 * attachment.
 */
public class TruncationAttachmentProcessor extends BaseAttachmentCheck implements AttachmentProcessor {
	
	// When set, returned instead of the localized warning message (used by tests).
	static String _inTestMessage = null;

	private static final String OVERSIZEMARKER = "?oversizemarker?";
	
	@Override
	public long estimateReplacementSize(long origAttSize, String dataType,
			boolean isInlineContent) {
		
		// Ignores every input; the real size depends on the localized message, so this is only an
		// estimate.
		return 	150; // fixed estimate for the short text warning that replaces the attachment
	}

	@Override
	public void replaceAttachmentMemoPart(final MemoPartObject mpo, final MemoPartComposite parent, final BaseClass baseClass, final boolean isContentInline) {
		
		// Only content held as a BaseClass can be rewritten.
		if(baseClass == null) {
			return;
		}
		final String attachmentName = generateTruncatedName(mpo.getName());
		
		// first, check the format, is it already a txt file or has name ends with ".txt" ?
		final String origOutputFormat = getBaseClassDataType(baseClass);

		// Plain text, files already named .txt, and unnamed parts are left alone, so running this
		// twice does not replace a warning again.
		if(!"text/plain".equals(origOutputFormat) && mpo.getName()!=null && !mpo.getName().endsWith(".txt")) {			
			final BigDecimal dataSize = getSize(baseClass);
			Object[] msgParams = new Object[]{attachmentName, origOutputFormat, dataSize, EmailLimits.packageTotalSizeLimitMB()};
			I18NCode msgCode = I18NCode.MSG_ATTACHMENT_SIZE_LIMIT_EXCEEDED;
			// Inline content goes into the body, so it uses the shorter message without name and
			// format.
			if(isContentInline) {
				//We dont want the attachment name in the body info message.
				msgParams = new Object[]{dataSize, EmailLimits.packageTotalSizeLimitMB()};
				msgCode = I18NCode.MSG_CONTENT_SIZE_LIMIT_EXCEEDED;
			}
			
			final byte[] contentBytes = getOverSizedAttachmentMessageBytes(msgCode, msgParams);
			
			// Data, size and type are replaced together so the declared size always matches the
			// new bytes.
			setData(baseClass, contentBytes);
			setDataSize(baseClass, contentBytes);
			setDataType(baseClass, "text/plain");
			mpo.setName(attachmentName);
		}
	}
	
	/**
	 * Generates oversized warning message.
	 *  
	 * @param size - original attachment size to be included in truncation warning message
	 * 
	 * This method should only be used for MemoPartString 
	 */
	protected String getOverSizedAttachmentMessageString(final int size) { 

		final BigDecimal dataSize = formatSize(size);
		Object[] msgParams = new Object[]{dataSize, EmailLimits.packageTotalSizeLimitMB()};
		I18NCode msgCode = I18NCode.MSG_CONTENT_SIZE_LIMIT_EXCEEDED;
		return getOverSizedAttachmentMessageString(msgCode, msgParams); 

	}

	/**
	 * Generates oversized warning message and logs it to the audit log.
	 *     
	 * @param msgCode - code of the warning message
	 * @param msgParams - parameters of the warning message
	 * 
	 */
	protected String getOverSizedAttachmentMessageString(final I18NCode msgCode, final Object[] msgParams) {
		
		//Used during UT static string replacement , values passed are still dummy values 
		if(_inTestMessage != null) {
			return _inTestMessage;
		}
		
		final I18NMessage msg = new I18NMessage(msgCode, msgParams, SeverityEnum.warn);	
		SDSLogger.getLogger(JSMCommonCategory.AUDIT).log(SDSLevel.WARN, msgCode, msgParams);
		// The message is rendered in the server default locale, not the recipient's locale.
		return msg.getMessage(Locale.getDefault());
	}

	protected byte[] getOverSizedAttachmentMessageBytes(I18NCode msgCode, Object[] msgParams){
		
		final String localisedMsg = getOverSizedAttachmentMessageString(msgCode, msgParams);

		// Stays null only if UTF-8 is unavailable, which every Java runtime rules out.
		byte[] byteArrayStr = null;
		try {
			byteArrayStr = localisedMsg.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.ERROR,I18NCode.MSG_ATTACHMENT_SIZE_LIMIT_EXCEEDED);
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug(e);
		}
	
		return byteArrayStr;
	}

	protected BigDecimal getSize(BaseClass baseClass) {
		BigDecimal dataSize = BigDecimal.ZERO;
		if(baseClass instanceof Output) {
			dataSize = getFormattedOutputSize((Output)baseClass);
		}
		else if(baseClass instanceof DocumentContent) {
			dataSize = getFormattedDocumentContentSize((DocumentContent)baseClass);
		}
		return dataSize;
	}

	protected byte[] getData(BaseClass baseClass) {
		byte[] data = null;
		if(baseClass instanceof Output) {
			// Assumes the data property is present; a null one throws here.
			data = ((Output)baseClass).getData().getValue();
		}
		else if(baseClass instanceof DocumentContent) {
			data = ((DocumentContent)baseClass).getData().getValue();
		}
		return data;
	}

	protected void setDataType(BaseClass baseClass, final String dataType) {

		final StringProp strProp = new StringProp();
		strProp.setValue(dataType);
		if(baseClass instanceof Output) {
			((Output)baseClass).setDataType(strProp);
		}
		else if(baseClass instanceof DocumentContent) {
			((DocumentContent)baseClass).setDataType(strProp);
		}
	}

	protected void setDataSize(BaseClass baseClass, final byte[] contentBytes) {

		final NonNegativeIntegerProp dataSizeProp = new NonNegativeIntegerProp();
		// The replacement is a short message, so its length always fits in an int.
		dataSizeProp.setValue(new BigInteger(Integer.toString(contentBytes.length)));
		if(baseClass instanceof Output) {
			((Output)baseClass).setDataSize(dataSizeProp);
		}
		else if(baseClass instanceof DocumentContent) {
			((DocumentContent)baseClass).setDataSize(dataSizeProp);
		}
	}

	protected void setData(BaseClass baseClass, final byte[] contentBytes) {

		final Base64BinaryMIMEProp mimeMessageData = new Base64BinaryMIMEProp();
		mimeMessageData.setValue(contentBytes);
		if(baseClass instanceof Output) {
			((Output)baseClass).setData(mimeMessageData);
		}
		else if(baseClass instanceof DocumentContent) {
			((DocumentContent)baseClass).setData(mimeMessageData);
		}
	}

	@Override
	public boolean replaceMemoPartString(MemoPartString mps){

		boolean replaced = false;
		// mps may either contain the whole contents or a marker
		// first, check whether contents is over-sized or not
		if((mps.getText() == null || mps.getText().length() == 0) || mps.getText().contains(OVERSIZEMARKER))
		{	
			// mps may contain the marker
			// so replace it by a message
			if(mps.getText() != null && mps.getText().contains(OVERSIZEMARKER))
			{
				// Assumes the marker starts the text and is followed only by a decimal byte count;
				// anything else makes valueOf throw NumberFormatException.
				final String sizeStr = mps.getText().substring(OVERSIZEMARKER.length());
				final String text = getOverSizedAttachmentMessageString(Integer.valueOf(sizeStr));
				mps.setText(text);
			}
			// mps is empty because another attachment has been replaced
			replaced = true;
		}
		else
		{
			// mps may contain the contents of the file, check its size
			// get the size first
			try {
				// Measured in UTF-8 bytes, not characters, because the limit applies to the
				// encoded message.
				final int size = mps.getText().getBytes("UTF-8").length;

				if(EmailLimits.exceedsTotalSizeLimit(size))
				{
					String text = getOverSizedAttachmentMessageString(size);
					mps.setText(text);
					replaced = true;
				}
			} catch (UnsupportedEncodingException e) {
				SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.INFO,e);
			}
		}


		return replaced;

	}
	
    private String generateTruncatedName(String name) {
    	int indexOfZip = -1;
    	if(name == null)
    	{
    		name = "";
    	}
    	else if((indexOfZip = name.indexOf(".zip")) != -1) {
    		// Removes everything from the first ".zip" onward; for example, "report.zip" becomes
    		// "report", which then becomes "report.txt".
    		name = name.substring(0, indexOfZip);
    	}
    	// Empty names stay empty instead of becoming ".txt".
    	return name.length()>0?(name+".txt"):name; //preserve blank names.
    }
    

	@Override
	public void replaceAttachmentMemoPart(MemoPartMIMEAttachment origAttachment, MemoPartComposite parent, long origAttSize) {

		final String orgAttName = origAttachment.getName();
		// first, check the format, is it already a txt file or has name ends with ".txt" ?
		final String origOutputFormat = origAttachment.getDataType();
		// Same skip rule as the object overload: text or unnamed parts are left unchanged.
		if(!"text/plain".equals(origOutputFormat) && orgAttName!=null && !orgAttName.endsWith(".txt")) {

			// The name shown in the message is the original one, taken before this rename.
			origAttachment.setName(generateTruncatedName(orgAttName));
			final BigDecimal dataSize = formatSize(origAttSize);
			Object[] msgParams = new Object[]{orgAttName, origOutputFormat, dataSize, EmailLimits.packageTotalSizeLimitMB(), EmailLimits.SERVICE_NAME};
			I18NCode msgCode = I18NCode.MSG_ATTACHMENT_SIZE_LIMIT_EXCEEDED;
			// for inline, we just set the HTML body to an information message.
			SmtpContentDispositionEnum origContentEnum = origAttachment.getContentDisposition();
			// Without a disposition the part is an attachment, so the warning is plain text.
			if (SmtpContentDispositionEnum.inline.equals(origContentEnum)) {
				//We dont want the attachment name in the body info message.
				msgParams = new Object[]{dataSize, EmailLimits.packageTotalSizeLimitMB()};
				msgCode = I18NCode.MSG_CONTENT_SIZE_LIMIT_EXCEEDED;
				origAttachment.setDataType("text/html");
			} else {
				origAttachment.setDataType("text/plain; charset=utf-8");
			}
			final byte[] warningMsgBytes = getOverSizedAttachmentMessageBytes(msgCode, msgParams);

			origAttachment.setData(warningMsgBytes);
			origAttachment.setDataSize(BigInteger.valueOf(warningMsgBytes.length));

			// if parent is not null and the content type is related, just keep one part in it.
			// i.e. remove the original parts
			if (parent != null && SmtpContentTypeEnum.related.equals(parent.getContentType())) {
				// A related composite holds parts that reference one another; once the main part
				// is replaced, the others would be orphaned, so only the warning is kept.
				parent.setParts(new MemoPart[]{origAttachment});
				// possible the content disposition is inline
				// set it to attachment
				parent.setContentDisposition(SmtpContentDispositionEnum.attachment);
			}
		}
	}
	
	@Override
	public boolean isAttachmentSizeOK(long size) {
		// Only the total package limit is checked here.
		return !EmailLimits.exceedsTotalSizeLimit(size);
	}

	@Override
	public short priority() {
		return AttachmentProcessor.TRUNCATION_PRIORITY;
	}
}
