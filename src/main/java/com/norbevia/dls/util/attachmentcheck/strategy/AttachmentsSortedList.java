package com.norbevia.dls.util.attachmentcheck.strategy;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.dls.util.attachmentcheck.AttachmentProcessor;
import com.norbevia.dls.util.attachmentcheck.BaseAttachmentCheck;
import com.norbevia.dls.util.attachmentcheck.NullAttachmentProcessor;
import com.norbevia.jsmcommon.util.DataSizeChecker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * This list will convert the "MemoPartMIMEAttachment" and the base class attachments into a simple list,
 * it will handle the sort of the list and the totaling of the attachments in the list.
 * 
 *
 */
public class AttachmentsSortedList extends BaseAttachmentCheck {

    /**
     * Each attachment object is matched by identity, in both this list and the processor list.
     */
    private List<Object> attachments = new ArrayList<Object>();
    private List<AttachmentProcessorObject> attachmentProcessors = new ArrayList<AttachmentProcessorObject>();
    private Comparator<Object> comparator = new AttachmentSizeComparator();
    private Comparator<Object> estimateComparator = new AttachmentSizeComparator();

    /**
     * This is the running total of sizes after each attachment's assigned replacement; it starts
     * at the sum of real sizes.
     */
    private long estimatedTotalSize = 0l;
    private Object inlineAttachment;
    
	public AttachmentsSortedList() {
		super();
	}

	/**
	 * get the total size of the entries this will be run each time we go through the list.
	 * 
	 * @return long 
	 */
	public long getTotalSize(){
	    // Sizes are recomputed each call, so replacements made in place show up at once.
	    long total = 0;
	    for(Iterator itr = attachments.iterator(); itr.hasNext();){
	        total+=DataSizeChecker.getObjectSize(itr.next());
	    }        
	    return total;
	}
	
	/**
	 * Retrieve the estimated process size.  This will keep track of where we 
	 * are in processing.
	 * 
	 * @return long
	 */
    public long estimateProcessedSize() {
        return estimatedTotalSize;
    }
    private void addToEstimateProcessedSize(Object attachment) {
        estimatedTotalSize += DataSizeChecker.getObjectSize(attachment);        
    }
	
	/**
	 * Retrieve the list.
	 * 
	 * @return List<Object>
	 */
	public List<Object>  getAttachments(){
		return attachments;
	}
	
	/**
	 * Reset the estimated size of the list to the sum of the real
	 * sizes of its attachments.
	 * 
	 */
    public void resetEstimate() {
        estimatedTotalSize = 0;
        for (Object attachment : attachments) {
            addToEstimateProcessedSize(attachment);
        }
    } 

    /**
     * Get the real or processed size of an attachment.
     * 
     * @param attachment
     * @return the size estimated by the attachment's processor
     */
    public long getEstimatedSize(Object attachment)
    {
        // With no processor assigned, the NullAttachmentProcessor estimate is used.
        return getProcessor(attachment)
                .estimateReplacementSize(DataSizeChecker
                        .getObjectSize(attachment), 
                        getDataType(attachment),
                        attachment == inlineAttachment);
    }

    /**
     * Clear the list.
     *
     */
	public void clear(){
	    attachments.clear();
	    attachmentProcessors.clear();
	    estimatedTotalSize = 0l;
	}
	
	/**
	 * Retrieve the object from the list at position
	 * 
	 * @param i
	 * @return Object
	 */
	public Object get(int i){
		return attachments.get(i);
	}
	
	/**
	 * Add an attachment to the list
	 * 
	 * @param attachment
	 */
	public void addAttachment(Object attachment){
	    attachments.add(attachment);
        addToEstimateProcessedSize(attachment);
        
	}
	
	public void addAttachments(Collection<?> attachments){
	    for(Iterator itr = attachments.iterator(); itr.hasNext();){
	        addAttachment(itr.next());
	    }
    }
    

	
	public void addBaseClassAttachments(Map<SearchPathSingleObject, BaseClass> attachments, 
	        SearchPathSingleObject inlineSearchPath){
	    Set<SearchPathSingleObject> keys = attachments.keySet();  
	    for(Iterator<SearchPathSingleObject> itr = keys.iterator(); itr.hasNext();){
	        SearchPathSingleObject searchpath = itr.next();
	        Object attachment = attachments.get(searchpath);
	        // Only an entry whose key equals the inline search path is remembered as inline, and
	        // it is still added to the list.
	        if( inlineSearchPath != null && searchpath.equals(inlineSearchPath)){
                inlineAttachment = attachment;
            } 
	        addAttachment(attachment);
	    }
        
    }
	
	/**
	 * Set a processor on a particular attachment.  This processor will determine how
	 * the replacement will be made for the particular object and what that object's size
	 * would be under that processor's replacement scheme.
	 * 
	 * Returns true if the processor was set and false if it wasn't.
	 * 
	 * @param attachment
	 * @param processor
	 */
	public boolean setProcessor(Object attachment, AttachmentProcessor processor) {
		return setProcessor(attachment, processor, false);
	}

	public boolean setProcessor(Object attachment, AttachmentProcessor processor, boolean force) 
	{
		AttachmentProcessorObject oldProcessorHolder = getProcessorHolder(attachment);
		AttachmentProcessor oldprocessor = null; // no processor
		// With no processor assigned, the old priority is Short.MAX_VALUE, so any processor of
		// lower priority can be set.
		short oldPriority = oldProcessorHolder == null ? Short.MAX_VALUE : oldProcessorHolder.processor.priority();
		// A processor of equal priority is never set. Otherwise it replaces one of higher or
		// equal-or-higher priority value, unless force allows any other value.
		if (oldPriority != processor.priority() && (force || oldPriority >= processor.priority())) 
		{
			if (oldProcessorHolder != null) {
				oldprocessor = oldProcessorHolder.processor;
				oldProcessorHolder.processor = processor;
				
			} else {
				attachmentProcessors.add(new AttachmentProcessorObject(attachment, processor));
			}

			long realAttachSize = DataSizeChecker.getObjectSize(attachment);
			String dataType = getDataType(attachment);
			// The old estimate is swapped for the new one. For example, a 10 MB part estimated at
			// 1 MB by the old processor and 0 by the new one lowers the total by 1 MB.
			long attachSize = oldprocessor == null ? realAttachSize : 
					oldprocessor.estimateReplacementSize(realAttachSize, dataType, attachment == inlineAttachment);
			estimatedTotalSize -= attachSize;
			estimatedTotalSize += processor.estimateReplacementSize(realAttachSize, dataType, attachment == inlineAttachment);
	
			return true;
		}
		return false;
	}
	
	public AttachmentProcessor getProcessor(Object attachment){
		AttachmentProcessorObject holder = getProcessorHolder(attachment);
		// A new NullAttachmentProcessor is returned each time and is never stored in the list.
		return holder == null ? new NullAttachmentProcessor() : holder.processor; 
	}
	
	public AttachmentProcessorObject getProcessorHolder(Object attachment){
		AttachmentProcessorObject holder = null;
		for (AttachmentProcessorObject attachmentHolder : attachmentProcessors) {
			if (attachmentHolder.object == attachment) {
				holder = attachmentHolder;
				break;
			}
		}    
		return holder;
	}
	/**
	 * Get the no. of items in the list.
	 * 
	 * @return int
	 */
	public int size()
	{
		return attachments.size();
	}
	
	/**
	 * Sort the list descending by estimated size
	 */
	public void sortByEstimate(){
		Collections.sort(attachments, estimateComparator );
	}

	/**
	 * Sort the list by the size reduction the given processor would give, largest first.
	 */
	public void sortByEstimatedReduction(AttachmentProcessor processor){
		Collections.sort(attachments, new AttachmentEstimateComparator(processor) );
	}
	
    /**
     * Sort the list descending by estimated size
     */
    public void sortBySize() {
        Collections.sort(attachments, comparator);
    }
	
	protected class AttachmentEstimateComparator<T> implements Comparator<T> {
		AttachmentProcessor processor;
		
		AttachmentEstimateComparator(){
		}
		
		AttachmentEstimateComparator(AttachmentProcessor processor){
			this.processor = processor;
		}
		public int compare(Object attach1, Object attach2) {
		    long realSize1 = getEstimatedSize(attach1);
            long realSize2 = getEstimatedSize(attach2);
		    
			long estimatedSize1 = processor.estimateReplacementSize(
					DataSizeChecker.getObjectSize(attach1), getDataType(attach1), attach1 == inlineAttachment);
			long estimatedSize2 = processor.estimateReplacementSize(
					DataSizeChecker.getObjectSize(attach2), getDataType(attach2), attach2 == inlineAttachment);
				
			long sizeDrop1 = realSize1 - estimatedSize1;
            long sizeDrop2 = realSize2 - estimatedSize2;
			
			// The comparison is reversed to give a descending order.
			if (sizeDrop2 > sizeDrop1) {
				return 1;
			}
			if( sizeDrop2 < sizeDrop1) {
				return -1;
			}
			return 0;
		}
		
	}
	protected class AttachmentSizeComparator<T> implements Comparator<T> {

        public int compare(Object attach1, Object attach2) {
            long size_1 = getEstimatedSize(attach1);
            long size_2 = getEstimatedSize(attach2);
            if (size_2 > size_1) {
                return 1;
            }
            if( size_2 < size_1) {
                return -1;
            }
            return 0;
        }
        
    }

	class AttachmentProcessorObject
	{
		Object object;
		AttachmentProcessor processor;

		AttachmentProcessorObject(Object object, AttachmentProcessor processor) {
			super();
			this.object = object;
			this.processor = processor;
		}
	}
}
