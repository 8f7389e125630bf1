package com.norbevia.dls.smtp;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseReport;
import com.norbevia.developer.schemas.bibus._3.NmtokenArrayProp;
import com.norbevia.developer.schemas.bibus._3.QueryReply;

import java.io.Serializable;

/**
 * Class for processing QueryReply objects and making information about these easily available.
 */
public class QueryRepliesHandler implements Serializable {

	private BaseClass m_base = null;
	private BaseClass m_output = null;
	private BaseClass m_eventOutput = null;
	private BaseClass m_periodical = null;
	
	/**
	 * Throws NullPointerException if the array is null; null entries are skipped.
	 */
	public QueryRepliesHandler(QueryReply[] logicalQueryReplies) {
		
		
		for (int queryReplyCount = 0; queryReplyCount < logicalQueryReplies.length; ++queryReplyCount) {
			if (logicalQueryReplies[queryReplyCount] != null) {
				BaseClass[] queryResults = logicalQueryReplies[queryReplyCount].getQueryResult();
		
				if(null != queryResults && queryResults.length > 0) {
					// The position of the reply determines which object it holds.
					if (queryReplyCount == 0) { 
						// Only the first result of each reply is kept.
						m_base = queryResults[0];
					} else if (queryReplyCount == 1) { 
						m_output = queryResults[0];
					} else if (queryReplyCount == 2) { 
						m_eventOutput = queryResults[0];
					} else if (queryReplyCount == 3) { 
						m_periodical = queryResults[0];
					}				}
			}
		}
	}
	
	/**
	 * Get the base object from Query Replies.
	 * @return The base BaseClass.
	 */
	public BaseClass getBase() { 
		return m_base;
	}

	/**
	 * Get the output from the second Query Reply.
	 * (null if that reply has no result)
	 * @return The expanded output.
	 */
	public BaseClass getOutput() { 
		return m_output;
	}

	/**
	 * Get the event output from the third Query Reply.
	 * (null if that reply has no result)
	 * @return The expanded output.
	 */
	public BaseClass getEventOutput() { 
		return m_eventOutput;
	}

	/**
	 * Get the periodical from the fourth Query Reply.
	 * (null if that reply has no result)
	 * @return The expanded output.
	 */
	public BaseClass getPeriodical() { 
		return m_periodical;
	}

	/**
	 * Set the default output format for the base object.
	 * Will not do anything if the base object is not a BaseReport.
	 * @param format The new default output format for the base object.
	 */
	public void setFormat(NmtokenArrayProp format) { 
		
		// instanceof is false for null, so a missing base is left alone.
		if (m_base instanceof BaseReport) { 
			((BaseReport)m_base).setDefaultOutputFormat(format);
		} 
	}
}
