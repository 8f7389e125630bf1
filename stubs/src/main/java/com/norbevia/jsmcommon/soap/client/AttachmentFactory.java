/* Stand-in for the framework's attachment reader: the SOAP (MIME/DIME) attachments of an Axis message. */
package com.norbevia.jsmcommon.soap.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.soap.AttachmentPart;

import org.apache.axis.Message;

public class AttachmentFactory
{
	/** The message's attachments in order (none for a null message or one without attachments). */
	public static Attachment[] getAttachments(Message message) throws AttachmentException
	{
		List list = new ArrayList();
		if (message != null) {
			try {
				for (Iterator i = message.getAttachments(); i.hasNext();)
					list.add(new Attachment(((AttachmentPart) i.next()).getDataHandler()));
			} catch (Exception e) {
				throw new AttachmentException("Cannot read the attachments of the message: " + e, e);
			}
		}
		return (Attachment[]) list.toArray(new Attachment[list.size()]);
	}
}
