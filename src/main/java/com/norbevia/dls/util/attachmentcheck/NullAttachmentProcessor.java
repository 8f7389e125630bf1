/*
 * No-op processor: it leaves attachments and strings unchanged, accepts every size and estimates
 * the replacement at the original size, so using it never shrinks a message.
 */
package com.norbevia.dls.util.attachmentcheck;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.MemoPartComposite;
import com.norbevia.developer.schemas.bibus._3.MemoPartMIMEAttachment;
import com.norbevia.developer.schemas.bibus._3.MemoPartObject;
import com.norbevia.developer.schemas.bibus._3.MemoPartString;

public class NullAttachmentProcessor implements AttachmentProcessor{

	@Override
	public void replaceAttachmentMemoPart(MemoPartMIMEAttachment origAttachment, MemoPartComposite parent, long origAttSize) {
		//do nothing
	}

	@Override
	public long estimateReplacementSize(long origAttSize, String origOutputFormat, boolean isInlineContent) {
		// Nothing is replaced, so the estimate is just the input size.
		return origAttSize;
	}

	@Override
	public boolean replaceMemoPartString(MemoPartString mps) {
		// False tells the caller that the string was left as it is.
		return false;
	}

	@Override
	public boolean isAttachmentSizeOK(long size) {
		// Accepts any size, including zero and negative values.
		return true;
	}

	@Override
	public short priority() {
		return AttachmentProcessor.NULL_PRIORITY;
	}

	@Override
	public void replaceAttachmentMemoPart(MemoPartObject mpo, MemoPartComposite parent, BaseClass contentAsBaseClass, boolean isContentInline) {
		//do nothing
	}

}
