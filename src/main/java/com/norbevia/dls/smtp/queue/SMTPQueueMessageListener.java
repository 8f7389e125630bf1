package com.norbevia.dls.smtp.queue;

import com.ibm.cognos.jsmcommon.jms.Message;
import com.ibm.cognos.jsmcommon.jms.MessageListener;
import com.ibm.cognos.jsmcommon.jms.Session;

/**
 * JMS queue listener.
 *
 */
public class SMTPQueueMessageListener implements MessageListener
{
// -----------------------------------------
//	 Instance Data
//------------------------------------------
	private Session m_session;

//------------------------------------------
//	 Constructors
//------------------------------------------

	/**
	 * Creates a listener for the given session.
	 *
	 * @param session
	 *            the session holding this listener
	 */
	public SMTPQueueMessageListener(Session session)
	{
		// Kept so the manager can recover this session after a failed dispatch.
		m_session = session;
	}

//------------------------------------------
//	 Instance Methods
//------------------------------------------
	/**
	 * This method returns the session holding this listener
	 * @return the session
	 */
	public Session getSession(){
		return m_session;
	}

	/**
	 * <p>
	 * Passes a message to the message handler associated with this object.
	 * 
	 * @param message
	 *            the message to be processed
	 */
	public void onMessage(Message message)
	{
		// All listeners route through the single manager instance, which takes care of
		// acknowledgement, recovery and the error queue.
		SMTPQueueConsumerManager.getInstance().dispatchMessage(message, this);
	}
}
