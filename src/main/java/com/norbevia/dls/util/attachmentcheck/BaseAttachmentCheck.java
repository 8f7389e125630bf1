/*
 * Shared helpers for attachment processors: they convert byte counts to megabytes rounded up to
 * two decimals, read the MIME data type from Output, DocumentContent or MemoPartMIMEAttachment
 * objects, and search a memo part tree for a target part. The two findMemoObject searches walk the
 * tree depth first and record the match and its innermost enclosing composite in a MemoHolders.
 * Each search needs a fresh MemoHolders, because the walk stops once the target field is set and
 * the parent is only recorded while it is still null.
 */
package com.norbevia.dls.util.attachmentcheck;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.DocumentContent;
import com.norbevia.developer.schemas.bibus._3.MemoPart;
import com.norbevia.developer.schemas.bibus._3.MemoPartComposite;
import com.norbevia.developer.schemas.bibus._3.MemoPartMIMEAttachment;
import com.norbevia.developer.schemas.bibus._3.MemoPartObject;
import com.norbevia.developer.schemas.bibus._3.Output;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.jsmcommon.util.DataSizeChecker;

import java.math.BigDecimal;

public abstract class BaseAttachmentCheck {
    
    protected BigDecimal formatSize(long size)
    {
        // ROUND_UP rounds any fraction away from zero: 1572864 bytes gives 1.50, while 1048577
        // bytes gives 1.0000009… and becomes 1.01.
        double origAttSizeMBprecise = size / 1048576.0; //1M = 1048576 bytes
        return new BigDecimal(origAttSizeMBprecise).setScale(2, BigDecimal.ROUND_UP);
    }
    
    protected BigDecimal getFormattedDocumentContentSize(DocumentContent docContent) {
        BigDecimal size = BigDecimal.ZERO;
        // A null content reports zero megabytes instead of failing.
        if (docContent != null) {
            size = formatSize(DataSizeChecker.getSize(docContent.getDataSize()));
        }
        return size;
    }

    protected BigDecimal getFormattedOutputSize(Output output) {
        BigDecimal size = BigDecimal.ZERO;
        if (output != null) {
            size = formatSize(DataSizeChecker.getSize(output.getDataSize()));
        }
        return size;
    }
    
    protected String getBaseClassDataType(BaseClass baseClass) 
    {
        // The "text/html" default applies only to a BaseClass that is neither Output nor
        // DocumentContent; one of those with no data type yields an empty string.
        String dataType = "text/html";
        if(baseClass instanceof Output)
        {
            Output output = (Output) baseClass;
            dataType = output.getDataType() != null ? output.getDataType().getValue(): "";
        }
        else if(baseClass instanceof DocumentContent)
        {
            DocumentContent docContent = (DocumentContent) baseClass;
            dataType = docContent.getDataType() != null ? docContent.getDataType().getValue(): "";
        }
        
        return dataType;
    }
    
    /**
     * Anything that is not a BaseClass is cast to MemoPartMIMEAttachment, so another type throws
     * ClassCastException and null throws NullPointerException.
     */
    public String getDataType(Object attachment)
    {
        if(attachment instanceof BaseClass)
        {
            return getBaseClassDataType((BaseClass)attachment);
        }
        else
        {
            return ((MemoPartMIMEAttachment)attachment).getDataType();
        }
    }
    
    /**
     * Returns the same data type string as getDataType, not an inline flag.
     */
    public String isInline(Object attachment)
    {
        if(attachment instanceof BaseClass)
        {
            return getBaseClassDataType((BaseClass)attachment);
        }
        else
        {
            return ((MemoPartMIMEAttachment)attachment).getDataType();
        }
    }
    
    /**
     * Matches a MemoPartObject by equals on its search path, so a null searchPath never matches.
     */
    protected void findMemoObject(MemoPart memoPart, SearchPathSingleObject searchPath, MemoHolders holders){
        if(memoPart instanceof MemoPartObject){
            SearchPathSingleObject memoObjectPath = ((MemoPartObject)memoPart).getSearchPath();
            if (searchPath != null && searchPath.equals(memoObjectPath)) {
                holders.memoPartObject = (MemoPartObject)memoPart;
            }
        } else if(memoPart instanceof MemoPartComposite) {
            MemoPart[] compositeParts = ((MemoPartComposite)memoPart).getParts();
            // The loop ends as soon as a deeper call has filled memoPartObject, so only the first
            // match in depth-first order is kept.
            for (int i = 0; (i < compositeParts.length) && (holders.memoPartObject == null); i++) {
                findMemoObject(compositeParts[i], searchPath, holders);
            }
            // Set on the way back up, so the parent is the innermost composite that holds the object.
            if (holders.memoPartObject != null && holders.parentMemoPart == null) {
            	holders.parentMemoPart = (MemoPartComposite)memoPart;
            }
        }
    }
    
    /**
     * Matches by reference identity, so an equal but distinct MIME part is not found.
     */
    protected void findMemoObject(MemoPart memoPart, MemoPart attachment, MemoHolders holders){
        if(memoPart instanceof MemoPartMIMEAttachment){
            if(attachment == memoPart) {
                holders.memoPartMime = (MemoPartMIMEAttachment)memoPart;
            }
        } else if(memoPart instanceof MemoPartComposite) {
            MemoPartComposite parent = (MemoPartComposite)memoPart;
            MemoPart[] compositeParts = parent.getParts();
            for (int i = 0; (i < compositeParts.length) && (holders.memoPartMime == null); i++) {
                findMemoObject(compositeParts[i], attachment, holders);
            }
            // If the root itself is the attachment, no composite encloses it and parentMemoPart
            // stays null.
            if (holders.memoPartMime != null && holders.parentMemoPart == null) {
            	holders.parentMemoPart = (MemoPartComposite)memoPart;
            }
        } 
    }
    
	/**
	 * Result holder for the searches; as an inner class it needs an enclosing BaseAttachmentCheck
	 * instance.
	 */
	protected class MemoHolders {
	    public MemoPartObject memoPartObject;
	    public MemoPartMIMEAttachment memoPartMime;
	    public MemoPartComposite parentMemoPart;

	    public MemoHolders() {}
	}

}
