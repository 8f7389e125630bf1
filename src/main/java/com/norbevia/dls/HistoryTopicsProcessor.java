/*
 * Maps history topic names to display values and substitutes those values into text. The
 * constructor fills the map once from the parameter values. Replace then scans every entry and
 * swaps each occurrence of a topic name for its value, optionally cut to a maximum length.
 */
package com.norbevia.dls;

import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.ParmValueItem;
import com.norbevia.developer.schemas.bibus._3.SimpleParmValueItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class HistoryTopicsProcessor
{
		
	public HistoryTopicsProcessor( ParameterValue[] topics)
	{
	
		// A null array leaves the map empty, so hasTopics returns false.
		for( int i = 0; null != topics && i < topics.length; i++)
		{
			String topicName = topics[ i].getName();
			// Falls back to the topic name when there is no value, the first item is not a simple
			// value or it has no display value.
			String value = topics[ i].getName();
			
			ParmValueItem[] valueItems = topics [ i].getValue();
	        if( null != valueItems && valueItems.length > 0 && valueItems[ 0 ] instanceof SimpleParmValueItem)
	        {
	    	   SimpleParmValueItem valueItem = (SimpleParmValueItem)valueItems[ 0 ];
	    	   if( null != valueItem.getDisplay())
	    		   value = valueItem.getDisplay();
	        }
		
			// A repeated topic name overwrites the earlier entry.
			m_topicValues.put( topicName, value);
		}
	}
	
	public boolean hasTopics()
	{
		return m_topicValues != null && !m_topicValues.isEmpty();
	}
	
	public String replace( String source, int name_length)
	{		
		 // Text with no '[' is returned before any lookup, so a topic name without a bracket is
		 // never substituted into such text.
		 if( null == source || source.length()==0 || source.indexOf( "[")==-1)
		 {
			 return source;
		 }		 		 		
		 
		 Set keyset = m_topicValues.keySet();
		 Iterator iter = keyset.iterator();
		  
		 while (iter.hasNext()) { 
			 String topicName = (String)iter.next();
			 String topicValue = (String) m_topicValues.get( topicName);
			 
			 // A negative length means no limit; with length 3 the value "Quarterly" becomes
			 // "Qua".
			 if( name_length >= 0 && topicValue != null && topicValue.length() > name_length)
			 {
				 topicValue = topicValue.substring( 0, name_length );
			 }
			 
			 // Entries are applied in HashMap order, so an inserted value containing another topic
			 // name may itself be replaced later.
			 source = source.replace( topicName, topicValue);
		 }
		
		 return source;
	}

	public String replace( String source)
	{		
		return replace( source, -1);
	}
	
	
	private Map m_topicValues = new HashMap();
	
}
