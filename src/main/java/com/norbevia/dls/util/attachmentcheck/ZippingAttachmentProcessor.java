package com.norbevia.dls.util.attachmentcheck;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.DeliveryOption;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionEnum;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionMemoPart;
import com.norbevia.developer.schemas.bibus._3.MemoPart;
import com.norbevia.developer.schemas.bibus._3.MemoPartComposite;
import com.norbevia.developer.schemas.bibus._3.MemoPartMIMEAttachment;
import com.norbevia.developer.schemas.bibus._3.MemoPartObject;
import com.norbevia.developer.schemas.bibus._3.MemoPartString;
import com.norbevia.developer.schemas.bibus._3.SmtpContentDispositionEnum;
import com.norbevia.developer.schemas.bibus._3.SmtpContentTypeEnum;
import com.norbevia.dls.smtp.EmailOptionsDeliverable;
import com.norbevia.dls.smtp.MimeTextEncoder;
import com.norbevia.dls.smtp.SMTPPropertiesFactory;
import com.norbevia.dls.util.EmailLimits;
import com.norbevia.jsmcommon.util.DataSizeChecker;
import com.norbevia.jsmcommon.util.OptionUtils;
import com.norbevia.jsmcommon.util.ZipToFileUtil;
import com.norbevia.jsmcommon.util.ZipUtils;
import com.norbevia.jsmcommon.util.datasource.DataSourceFactory;
import com.norbevia.jsmcommon.util.datasource.NCDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.io.IOUtils;

public class ZippingAttachmentProcessor extends TruncationAttachmentProcessor {

	private Properties smtpProperties = null;
	private Session session = null;
	
	String emailEncoding = null;
	private MimeTextEncoder mimeTextEncoder;
	
	private EmailOptionsDeliverable emailOptionsDeliverable;
	
	public ZippingAttachmentProcessor( EmailOptionsDeliverable eod ) {
		// getSession runs here, in the constructor, so the SMTP properties are loaded once and
		// email.encoding drives all name encoding in this processor.
		emailEncoding = getSession().getProperty ( "email.encoding" );
		mimeTextEncoder = new MimeTextEncoder ( emailEncoding );
		emailOptionsDeliverable = eod;
	}
		
	private Session getSession() {
		if ( session == null ) {	
			// Session.getDefaultInstance returns the JVM-wide default session. After the first
			// call, later properties passed to it do not replace the ones it already holds.
			session = Session.getDefaultInstance ( getProperties() );
		}
		return session;
	}

	private Properties getProperties() {
		if ( smtpProperties == null ) {
			smtpProperties = SMTPPropertiesFactory.getProperties ();
		}
		return smtpProperties;
	}

	@Override
	public long estimateReplacementSize(long origAttSize, String dataType, boolean isInline) {
		// Attachments are budgeted by their estimated zipped size rather than their original size.
		return ZipUtils.estimateZippedSize(origAttSize, dataType);
	}

	/**
	 * Compresses the attachment and stores the zipped version (up to zipfile maximum size).
	 * Falls back to super if zipping fails.
	 */
	@Override
	public void replaceAttachmentMemoPart(MemoPartMIMEAttachment origAttachment, MemoPartComposite parent, long origAttSize) {
		if (origAttachment == null)
			return;
		
		String origOutputFormat = origAttachment.getDataType();
		// Zip archives and plain text are left untouched, so they are never zipped again.
		if ("application/x-zip-compressed".equals(origOutputFormat) || "text/plain".equals(origOutputFormat))
			return;
		
		//if the attachment has a parent and its related then we make a zipped related MemoPartMIMEAttachment
		if (parent != null && SmtpContentTypeEnum.related.equals(parent.getContentType())) {
			// The children are copied before setParts replaces them with the single zipped part,
			// so the zip receives the original related parts.
			List<MemoPart> parts = new ArrayList<MemoPart>();
			for (MemoPart part : parent.getParts()) {
				parts.add(part);
			}

			boolean wasInline = SmtpContentDispositionEnum.inline.equals(origAttachment.getContentDisposition());
			MemoPartMIMEAttachment zippedRelated = makeZippedAttachmentPart(parts, parent.getName(), origOutputFormat, wasInline);
			if (zippedRelated == null) {
				//zipping failed, so fall back to the superclass handling
				super.replaceAttachmentMemoPart(origAttachment, parent, origAttSize);
				return;
			}

			if (emailOptionsDeliverable != null) {
				// The original is taken off the deliverable's attachment list before its
				// replacement is added.
				emailOptionsDeliverable.removeMemoPartMIMEAttachment(origAttachment);
			}
			// From here on the parent holds exactly one child, the zipped related content.
			parent.setParts(new MemoPart[]{zippedRelated});

			if (emailOptionsDeliverable != null) {
				emailOptionsDeliverable.addMemoPartMIMEAttachment(zippedRelated);
			}

			//fix up parent to be an attachment with the zipped name
			parent.setContentDisposition(SmtpContentDispositionEnum.attachment);
			if (parent.getName() != null) {
				parent.setName(getZippedFileName(parent.getName()));
			}
			
			if (wasInline && emailOptionsDeliverable != null && origOutputFormat != null && origOutputFormat.toLowerCase().contains("text/html")) {
				//inline html output may sit in an "alternative" part next to a text part;
				//find the grandParent of this parent in the memo part and, if it is "alternative", reset it to "mixed"
				DeliveryOption memoPartOption = (DeliveryOption)OptionUtils.findFirstOptionWithNameEnum(emailOptionsDeliverable.getDeliveryOptions(), DeliveryOptionEnum.memoPart);
				if (memoPartOption != null && memoPartOption.getName() == DeliveryOptionEnum.memoPart) {
					MemoPart memoPart = ((DeliveryOptionMemoPart)memoPartOption).getValue();
					if (memoPart instanceof MemoPartComposite) {
						MemoPartComposite grandParent = findParentPart((MemoPartComposite)memoPart, parent);
						if (grandParent != null && grandParent.getContentType() == SmtpContentTypeEnum.alternative) {
							// Once the HTML becomes a zip attachment it is no longer an
							// alternative rendering of the text part, so the group is shown as
							// mixed content.
							grandParent.setContentType(SmtpContentTypeEnum.mixed);
						}
					}
				}
			}
			
			return;
		}
		
		String orgAttName = origAttachment.getName();
		String zippedName = getZippedFileName(orgAttName);
	    
		//verify that we have a valid attachment
		if (orgAttName == null || orgAttName.trim().length() == 0 || !DataSizeChecker.hasData(origAttachment)) {
			//invalid attachment, so don't zip and don't call super
			return;
		}
		
		//if ends with .zip then there is no point in zipping - should just proceed as is
		if (orgAttName.endsWith(".zip")) {
			return;
		}

		//if inline MemoPartMIMEAttachment then we must remove the inline, convert it to an attachment and then zip it 
		SmtpContentDispositionEnum origContentEnum = origAttachment.getContentDisposition();
		if (origContentEnum != null && origContentEnum.equals(SmtpContentDispositionEnum.inline)) {
			// An inline part cannot display a zip, so it is delivered as a normal attachment.
			origAttachment.setContentDisposition(SmtpContentDispositionEnum.attachment);
		}
		
		ZipToFileUtil zipToFileUtil = null;
		try {
			zipToFileUtil = new ZipToFileUtil(EmailLimits.getTotalSizeLimit(), orgAttName);
			zipToFileUtil.writeToFile(origAttachment.getData());
			zipToFileUtil.close();
			
			// A null tempFile means the zipper kept everything in memory, so the zip is built
			// directly from the bytes. Otherwise the zipped result is read back from the temp
			// file.
			if (zipToFileUtil.tempFile == null)
				origAttachment.setData(ZipUtils.zip(origAttachment.getData(),  origAttachment.getName(), EmailLimits.getTotalSizeLimit()));
			else {
				// This drops the reference to the original bytes before the zipped bytes are
				// loaded, so both copies are not held by the attachment at once.
				origAttachment.setData(null);
				origAttachment.setData(zipToFileUtil.getZippedBytes());
			}

			
			origAttachment.setDataType("application/x-zip-compressed");
			origAttachment.setName(zippedName);
			
			//fix the size to match new data size
			origAttachment.setDataSize(BigInteger.valueOf(origAttachment.getData().length));
		} catch (Throwable e) {
			//zipping failed, so fall back to the superclass handling
			super.replaceAttachmentMemoPart(origAttachment, parent, origAttSize);
		} finally {
			// The temp file is released on success, on failure and after the superclass fallback.
			if ( zipToFileUtil != null )
				zipToFileUtil.cleanup();
		}
	}

	@Override
	public boolean replaceMemoPartString(MemoPartString mps) {
		// Memo strings are never replaced by this processor.
		return false;
	}

	@Override
	public void replaceAttachmentMemoPart(MemoPartObject mpo, MemoPartComposite parent, BaseClass baseClass, boolean isContentInline) {
		if (baseClass == null)
			return;
		
		String dataType = getDataType(baseClass);
		if ("application/x-zip-compressed".equals(dataType) || "text/plain".equals(dataType))
			return;
		
		//if the attachment has a parent and its related then we make a zipped related MemoPartMIMEAttachment
		if (parent != null && SmtpContentTypeEnum.related.equals(parent.getContentType())) {
			List<MemoPart> parts = new ArrayList<MemoPart>();
			for (MemoPart part : parent.getParts()) {
				parts.add(part);
			}

			MemoPartMIMEAttachment zippedRelated = makeZippedAttachmentPart(parts, parent.getName(), dataType, isContentInline);
			if (zippedRelated == null) {
				//zipping failed, so fall back to the superclass handling
				super.replaceAttachmentMemoPart(mpo, parent, baseClass, isContentInline);
				return;
			}
			parent.setParts(new MemoPart[]{zippedRelated});

			if (emailOptionsDeliverable != null) {
				emailOptionsDeliverable.addMemoPartMIMEAttachment(zippedRelated);
			}

			//fix up parent to be an attachment with the zipped name
			parent.setContentDisposition(SmtpContentDispositionEnum.attachment);
			if (parent.getName() != null) {
				parent.setName(getZippedFileName(parent.getName()));				
			}
			
			return;
		}
		
		//verify that we have a valid attachment
		if (mpo.getName() == null || !DataSizeChecker.hasData(baseClass))
			//invalid attachment, so don't zip and don't call super
			return;

		//if inline then we must remove the inline, convert it to an attachment and then zip it 
		if (isContentInline) {
			// Both the parent, if any, and the object lose their inline disposition, because the
			// zipped content can only be offered as a download.
			if (parent != null)
				parent.setContentDisposition(SmtpContentDispositionEnum.attachment);
			mpo.setContentDisposition(SmtpContentDispositionEnum.attachment);
		}

		// The ".zip" suffix is appended to the raw name here, without the MIME encoding used by
		// getZippedFileName.
		String attachmentName = mpo.getName() + ".zip";
		ZipToFileUtil zipToFileUtil = null;
		try {
			zipToFileUtil = new ZipToFileUtil(EmailLimits.getTotalSizeLimit(), mpo.getName());
			zipToFileUtil.writeToFile(getData(baseClass));
			zipToFileUtil.close();
		
			if (zipToFileUtil.tempFile == null)
				setData(baseClass, ZipUtils.zip(getData(baseClass), mpo.getName(), EmailLimits.getTotalSizeLimit()));
			else {
				setData(baseClass, null);
				setData(baseClass, zipToFileUtil.getZippedBytes());
			}
			
			setDataType(baseClass, "application/x-zip-compressed");
			// The data size is recomputed from the zipped bytes now held by baseClass.
			setDataSize(baseClass, getData(baseClass));
			mpo.setName(attachmentName);
		} catch (Throwable e) {
			//zipping failed, so fall back to the superclass handling
			super.replaceAttachmentMemoPart(mpo, parent, baseClass, isContentInline);
		} finally {
			if ( zipToFileUtil != null )
				zipToFileUtil.cleanup();
		}
	}

	private MemoPartComposite findParentPart(
			MemoPartComposite candidateParent,
			MemoPart child) {
		MemoPart[] parts = candidateParent.getParts();
		for (int i=0; i<parts.length; i++) {
			MemoPart part = parts[i];
			// Parts are matched by identity and searched depth-first. The result is the nearest
			// composite that directly holds child, or null if child is not in the tree.
			if (part == child)
				return candidateParent;
			if (part instanceof MemoPartComposite) {
				MemoPartComposite next = findParentPart((MemoPartComposite)part, child);
				if (next != null)
					return next;
			}
		}
		
		return null;
	}

	@Override
	/**
	 * For a zip we are more lenient about size since the attachment could zip to acceptable size 
	 */
	public boolean isAttachmentSizeOK(long size) {
		// Only the uncompressed limit is checked here, because the data is judged before zipping.
		return !EmailLimits.exceedsUncompressedAttachmentLimit(size);
	}
	
	private MimeMultipart makeRelatedMimeMultipart(List<?> mimeAttachments) throws MessagingException, IOException {
		MimeMultipart mp = new MimeMultipart("related");

		for (Object object : mimeAttachments) {
			if (object instanceof MemoPartMIMEAttachment) {
				MemoPartMIMEAttachment mpmaChild = (MemoPartMIMEAttachment) object;
				MimeBodyPart childbp = new MimeBodyPart();

				//set the file name first, then Content-Location and Content-ID
				if (mpmaChild.getName() != null) {
					// The file name is MIME-encoded with the configured email.encoding so
					// non-ASCII names survive in the header.
					childbp.setFileName(mimeTextEncoder.encodeMimeText ( mpmaChild.getName() ));
				}

				String contentLocation = mpmaChild.getContentLocation();
				// Empty Content-Location or Content-ID values are skipped, so no blank headers are
				// written.
				if (contentLocation != null && !contentLocation.equals("")) {
					childbp.setHeader("Content-Location", contentLocation);
				}

				String contentID = mpmaChild.getContentID();
				if (contentID != null && !contentID.equals("")) {
					childbp.setHeader("Content-ID", contentID);
				}

				childbp.setDisposition("attachment");

				mp.addBodyPart(childbp);

				// The child keeps its own data type, so each related part is restored with its
				// original content type when the .mht is opened.
				NCDataSource ds = DataSourceFactory.getSimpleDataSource(mpmaChild.getData(), mpmaChild.getDataType());
				childbp.setDataHandler(new DataHandler(ds));
			}
		}

		return mp;
	}
	
    private String getZippedFileName(String orgAttName) {
		// A null name stays null, and callers skip renaming in that case.
		if ( orgAttName == null )
			return null;
		orgAttName += ".zip";
    	// For example, "report.pdf" becomes "report.pdf.zip" before encoding.
    	return mimeTextEncoder.encodeMimeText ( orgAttName );
    }
    
      
    /**	
     * Creates a zipped mime message containing attachments
     * 
     * @param mimeAttachments - attachments that must be zipped
     * @param fileName - name of file to use (may be null in which case attachment.mht is used)
     * @param contentType - content of the attachment being zipped
     * @param wasInline - whether attachment being zipped is inline 
     * @return returns a zipped memopartmimeattachment containing the supplied attachments, or null if zipping failed
     */
    public MemoPartMIMEAttachment makeZippedAttachmentPart(List<?> mimeAttachments,
        String fileName, String contentType, boolean wasInline) {
    			
		MemoPartMIMEAttachment mpma = new MemoPartMIMEAttachment();
		
		ZipToFileUtil zipToFileUtil = null;
		try {
	    	MimeMultipart mp = makeRelatedMimeMultipart(mimeAttachments);
	    	MimeMessage mimeMessage = makeRelatedMimeMessage(mp);
			// Read before the stream opens: the thread writing the stream holds the multipart's
			// lock until the stream is read.
			String mpContentType = mp.getContentType();
			InputStream mimeStream = mimeMessage.getInputStream();
			
	        if (fileName == null)
	        	fileName = "attachment.mht";
	        
			zipToFileUtil = new ZipToFileUtil(EmailLimits.getTotalSizeLimit(), fileName);
			// The header block makes the zip entry a self-contained MIME document. Its text looks
			// like "MIME-Version: 1.0\nContent-Type: multipart/related; boundary=...\n\n" followed
			// by the body parts. The bytes come from the platform default charset.
			byte prefix[] = ("MIME-Version: 1.0\nContent-Type: " + mpContentType + "\n\n").getBytes();
			zipToFileUtil.writeToFile(prefix);
			zipToFileUtil.writeToFile(mimeStream);
		
        	zipToFileUtil.close();
        	if (zipToFileUtil.tempFile == null) {
        		//did not write to file then we can create a byte array
        		mimeMessage = makeRelatedMimeMessage(makeRelatedMimeMultipart(mimeAttachments));
    			byte bytes[] = IOUtils.toByteArray(mimeMessage.getInputStream());
        		byte total[] = new byte[prefix.length + bytes.length];
        		System.arraycopy(prefix, 0, total, 0, prefix.length);
        		System.arraycopy(bytes, 0, total, prefix.length, bytes.length);
        		mpma.setData(ZipUtils.zip(total, fileName, EmailLimits.getTotalSizeLimit()));
        	} else {
        		mpma.setData(null);
        		mpma.setData(zipToFileUtil.getZippedBytes());
        	}

			
			mpma.setContentDisposition(SmtpContentDispositionEnum.attachment);
			mpma.setDataSize(new BigInteger(String.valueOf(mpma.getData().length)));
			mpma.setDataType("application/x-zip-compressed");
			mpma.setName(getZippedFileName(fileName));
		}
        catch (Exception e) {
        	// On any failure this method returns null instead of throwing, and the temp file is
        	// still cleaned up.
        	mpma = null;
        } finally {
        	if ( zipToFileUtil != null )
        		zipToFileUtil.cleanup();
        }
        return mpma;
    }


    @Override
	public short priority() {
		// This value is the processor's ordering priority.
		return AttachmentProcessor.ZIPPING_PRIORITY;
	}
	private MimeMessage makeRelatedMimeMessage(MimeMultipart mp) throws MessagingException {
		MimeMessage mimeMessage = new MimeMessage(getSession());
		mimeMessage.setContent(mp);
		// saveChanges sets the headers, including the multipart boundary, before the content is
		// streamed.
		mimeMessage.saveChanges();
			
		return mimeMessage;
	}

}
