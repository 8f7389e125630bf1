package com.norbevia.dls.util.attachmentcheck;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.MemoPartComposite;
import com.norbevia.developer.schemas.bibus._3.MemoPartMIMEAttachment;
import com.norbevia.developer.schemas.bibus._3.MemoPartObject;
import com.norbevia.developer.schemas.bibus._3.MemoPartString;

/**
 * Interface for replacing the over-sized attachment
 */
public interface AttachmentProcessor {
	
	/**
	 * Lower values rank ahead of higher ones; truncation at 1 sits before zipping at 2, and the
	 * null processor at 100 sits last.
	 */
	public static final short TRUNCATION_PRIORITY = 1;
	public static final short ZIPPING_PRIORITY    = 2;
	public static final short NULL_PRIORITY       = 100;
	
	/**
	 * <p> Replace the attachment
	 * @param origAttachment
	 * @param parent
	 * @param origAttSize
	 */
	public void replaceAttachmentMemoPart(MemoPartMIMEAttachment origAttachment, MemoPartComposite parent, long origAttSize);
	/**
	 * Rewrites the object content in place; the object part supplies the name and the content
	 * carries data, size and type.
	 */
	public void replaceAttachmentMemoPart(MemoPartObject mpo, MemoPartComposite parent, BaseClass contentAsBaseClass, boolean isContentInline);
	/**
	 * <p> Calculate the size of the replacement attachment to determine if it will fit in the budget. If not,
	 * escalate to the next attachment processor for instance, zipping -> truncation
	 * @param origAttSize
	 * @param origOutputFormat
	 * @param isInlineContent
	 */
	public long estimateReplacementSize(long origAttSize, String origOutputFormat, boolean isInlineContent);
	/**
	 * Returns true when the string part was rewritten or counts as already handled, and false when
	 * it was left unchanged.
	 */
	public boolean replaceMemoPartString(MemoPartString mps);
	/**
	 * <p> Check the attachment size against limitations of this processor
	 * @param size
	 */
	public boolean isAttachmentSizeOK(long size); 
	
	/**
	 * Ordering key drawn from the constants above.
	 */
	public short priority();
	
}
