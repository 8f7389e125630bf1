/*
 * Turns document content objects into email pieces: buildLink makes an HTML anchor and a
 * plain-text link that point at the viewer action of the inherited gateway URL, and
 * buildAttachment writes a document content's bytes into a MIME part. When a link has no label,
 * buildLinkLabel makes one by querying the content store for the object, reading its periodical
 * ancestor's store ID with getPeriodicalGuid and fetching that periodical's producer with
 * getPeriodicalProducer, then passing both to LabelGenerator. The inherited gateway, postfix and
 * deliverable fields are used by both paths, and errors are wrapped in
 * MimeMessageBuilderException.
 */
package com.norbevia.dls.smtp;

import com.norbevia.developer.schemas.bibus._3.AncestorInfo;
import com.norbevia.developer.schemas.bibus._3.AncestorInfoArrayProp;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseClassArrayProp;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.DocumentContent;
import com.norbevia.developer.schemas.bibus._3.Guid;
import com.norbevia.developer.schemas.bibus._3.MemoPartObject;
import com.norbevia.developer.schemas.bibus._3.ObjectLink;
import com.norbevia.developer.schemas.bibus._3.Periodical;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.QueryReply;
import com.norbevia.developer.schemas.bibus._3.QueryRequest;
import com.norbevia.developer.schemas.bibus._3.RefProp;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.dls.DLSCategory;
import com.norbevia.dls.i18n.DlsI18NCode;
import com.norbevia.dls.util.DLSFileNameUtil;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

import java.io.IOException;

import javax.mail.MessagingException;
import javax.mail.internet.MimePart;

public class DocumentContentMemoObjectBuilder extends AbstractMemoObjectbuilder
{
	public DocumentContentMemoObjectBuilder(String emailEncoding, EmailOptionsDeliverable eod, MimeTextEncoder mimeTextEncoder)
	throws MimeMessageBuilderException
	{
		super(emailEncoding, eod, mimeTextEncoder);
	}
	
	/**
	 * Returns null for a link labelled "MHT", so callers must skip a null result; a link with an
	 * empty encoded search path gets the superclass error links instead of a URL.
	 */
	public ProcessedLinks buildLink(ObjectLink link)
	throws MimeMessageBuilderException
	{
		String label = link.getLabel();

		SearchPathSingleObject searchPath = link.getSearchPath();
		String urlID = getBuiltSearchPath(searchPath);	
		
		// A missing label is built from content store data; if that lookup fails, buildLinkLabel
		// logs and returns an empty string rather than throwing.
		if (null == label || label.length() <= 0)
		{
			//label is empty so we need to build a label
			SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.DEBUG, DlsI18NCode.MSG_DS_LABEL_NOT_AVAILABLE_GENERATING_ONE);
			label = buildLinkLabel(searchPath);
		}
		
		//Label is MHT so we need to not include the link
		if (label.equals("MHT"))
		{
			return null;
		}
		
		ProcessedLinks processedLink = new ProcessedLinks();
		
		// Both the HTML and the text form get the same URL: gateway, viewer query string, encoded
		// search path, then postfix.
		if (urlID.length() > 0)
		{
			processedLink.appendHtmlUrl("<A href=\"");
			processedLink.appendHtmlUrl(m_gateway);
			processedLink.appendHtmlUrl("?b_action=norbeviaViewer&ui.action=view&ui.object=");
			processedLink.appendHtmlUrl(urlID);
			processedLink.appendHtmlUrl(m_postfix);
			processedLink.appendHtmlUrl("\">");
			// The label is escaped only for the HTML form; for example, a label Q1 & Q2 shows as
			// Q1 &amp; Q2 in the anchor but unchanged in the text form.
			processedLink.appendHtmlUrl(escapeHtml(label));
			processedLink.appendHtmlUrl("</A>");
			processedLink.appendHtmlUrl("<br>");
	
			// The text form puts the label on one line and the URL, wrapped in angle brackets, on
			// the next.
			processedLink.appendTextUrl(label);
			processedLink.appendTextUrl("\n<");
			processedLink.appendTextUrl(m_gateway);
			processedLink.appendTextUrl("?b_action=norbeviaViewer&ui.action=view&ui.object=");
			processedLink.appendTextUrl(urlID);
			processedLink.appendTextUrl(m_postfix);
			processedLink.appendTextUrl(">");
			processedLink.appendTextUrl("\n");
	
		}
		else
		{
			processedLink = super.createErrorLinks(link);
		}

		return processedLink;
	}

	/**
	 * Escapes the five HTML-special characters. For example, a&"b becomes a&amp;&quot;b. The text
	 * must not be null.
	 */
	private static String escapeHtml(String text)
	{
		// The buffer starts at the input length and grows as entities make the text longer.
		StringBuffer escaped = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '&': escaped.append("&amp;"); break;
				case '<': escaped.append("&lt;"); break;
				case '>': escaped.append("&gt;"); break;
				case '"': escaped.append("&quot;"); break;
				case '\'': escaped.append("&#39;"); break;
				default: escaped.append(c);
			}
		}
		return escaped.toString();
	}

	
	/**
	 * The reply's base object is cast to DocumentContent, so a reply holding another class raises
	 * ClassCastException, which is wrapped like the I/O and messaging failures below.
	 */
	public MimePart buildAttachment(MimePart bodyPart, MemoPartObject mpo, QueryRepliesHandler replies) 
	throws MimeMessageBuilderException
	{
		try
		{
			BaseClass base = replies.getBase();
			
			DocumentContent documentContent = (DocumentContent)base;
			String filename = mpo.getName();
			if (null != documentContent)
			{
				byte[] bytes = documentContent.getData().getValue();
				String dataType = documentContent.getDataType().getValue();
				// With no name on the memo part, the attachment name comes from LabelGenerator
				// using the document content and the reply's periodical.
				if (filename == null || filename.equals(""))
				{
					SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.DEBUG, DlsI18NCode.MSG_DS_LABEL_NOT_AVAILABLE_GENERATING_ONE);
					LabelGenerator generator = new LabelGenerator(m_eod);
					generator.generateDocumentContentLabel(documentContent,replies.getPeriodical());
					filename = generator.getAttachmentLabel();
				}
	
				// The extra filename parameter is added on both branches, so the error output gets
				// the same treatment as a real attachment.
				filename = DLSFileNameUtil.addExtraParamToFilename(filename);
	
				bodyPart = processBytes(bodyPart,bytes,dataType,filename);
	
				// Dropping the byte array and the object's data lets the document bytes be freed
				// once written; afterwards the same DocumentContent has no data, so it cannot be
				// attached a second time.
				bytes = null;
	
				documentContent.setData(null);
			}
			else
			{
				filename = DLSFileNameUtil.addExtraParamToFilename(filename);
				// A reply without a document content still yields a part, filled by
				// createErrorOutput instead of failing the message.
				bodyPart = createErrorOutput(bodyPart, replies, filename);
			}
		}
		catch (IOException e)
		{
			throw new MimeMessageBuilderException(
					DlsI18NCode.MSG_DS_OUTPUT_ATTACHMENT_ERROR,e);
		}
		catch (ClassCastException e)
		{
			throw new MimeMessageBuilderException(
					DlsI18NCode.MSG_DS_OUTPUT_ATTACHMENT_ERROR,e);
		}
		catch (MessagingException e)
		{
			throw new MimeMessageBuilderException(
					DlsI18NCode.MSG_DS_OUTPUT_ATTACHMENT_ERROR, e);
		}
		
		return bodyPart;
	}
	
	/**
	 * Uses a result only when there is exactly one reply holding exactly one object; otherwise
	 * both base classes stay null.
	 */
	private String buildLinkLabel(SearchPathSingleObject searchPath)
	{
		String label = "";
		
		try
		{
			BaseClass documentContentBaseClass = null;
			BaseClass periodicalProducerBaseClass = null;
			QueryReply[] repliesArray = getBaseObjects(searchPath);
			Guid periodicalStoreID = null;
			if(repliesArray != null && repliesArray.length == 1 && repliesArray[0] != null)
			{
				BaseClass[] baseClassArray = repliesArray[0].getQueryResult();
				if(baseClassArray != null && baseClassArray.length == 1)
				{
					documentContentBaseClass = baseClassArray[0];
					periodicalStoreID = getPeriodicalGuid(documentContentBaseClass);
				}
			}
			// With no periodical store ID there is no producer, and the label stays empty.
			periodicalProducerBaseClass = getPeriodicalProducer(m_eod.getHeader(),periodicalStoreID);
			// The generator runs even when either base class is null; the label it then makes
			// depends on LabelGenerator.
			LabelGenerator generator = new LabelGenerator(m_eod);
			generator.generateDocumentContentLabel(documentContentBaseClass, periodicalProducerBaseClass);
			label = generator.getLinkLabel();
		}
		catch (MimeMessageBuilderException e)
		{
			SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.INFO, DlsI18NCode.MSG_DS_GENERATING_LABEL_ERROR_WILL_CONTINUE);
			if (SDSLogger.getLogger(DLSCategory.RUNTIME).isLoggingAt(SDSLevel.DEBUG))
				SDSLogger.getLogger(DLSCategory.RUNTIME).debug(e);
		}
		
		return label;
	}

	protected QueryRequest[] createObjectQueryRequests(String searchPath)
	{
		QueryRequest baseRequest;
		// The ancestors property is the one getPeriodicalGuid reads to find the periodical, and
		// storeID and objectClass come along with it.
		PropEnum[] properties = new PropEnum[] 
		{ PropEnum.defaultName,
		  PropEnum.burstKey,
		  PropEnum.format,
		  PropEnum.locale,
		  PropEnum.searchPath,
		  PropEnum.ancestors,
		  PropEnum.storeID,
		  PropEnum.objectClass 
		};
		
		baseRequest = new QueryRequest();
		baseRequest.setSearch(searchPath);
		baseRequest.setProperties(properties);

		return new QueryRequest[]{baseRequest};
	}

	
	protected String getBuiltSearchPath(SearchPathSingleObject searchPath)
	{
		// A null search path or value becomes an empty string before encoding, so this never
		// passes null to encodeURLText.
		String searchPathString = "";

		if (null != searchPath && null != searchPath.get_value())
		{
			searchPathString = searchPath.get_value();
		}
		return encodeURLText(searchPathString);
	}
	
	/**
	 * Finds the store ID of the periodical among the ancestors of a document content object.
	 * 
	 * @param documentContentBaseClass
	 * @return documentContent Parent periodical Guid
	 */
	public static Guid getPeriodicalGuid(BaseClass documentContentBaseClass)
	{
		Guid periodicalStoreID = null;
		if(documentContentBaseClass != null)
		{
			AncestorInfoArrayProp ancestorInfoArrayProp = documentContentBaseClass.getAncestors();
			if(ancestorInfoArrayProp != null)
			{
				AncestorInfo[] ancestorInfoArray = ancestorInfoArrayProp.getValue();
				if(ancestorInfoArray != null)
				{
					// Stops at the first ancestor whose object class is "periodical"; for
					// ancestors [folder, periodical], the second entry's store ID is returned.
					// Each non-null ancestor must have an object class, since its value is read
					// without a null check.
					for(int i = 0; i < ancestorInfoArray.length && periodicalStoreID == null; i++)
					{
						AncestorInfo ancestorInfo = ancestorInfoArray[i];
						if(ancestorInfo != null && ancestorInfo.getObjectClass().getValue().equals("periodical"))
						{
							periodicalStoreID = ancestorInfo.getStoreID();
						}
					}
				}
			}
		}
		
		return periodicalStoreID;
	}
	
	/**
	 * Queries the content store for the producer of the periodical with the given store ID; a null
	 * store ID gives null.
	 * 
	 * @param header
	 * @param periodicalStoreID guid for the periodical
	 * @return BaseClass periodical producer related periodical
	 * @throws MimeMessageBuilderException
	 */
	public static BaseClass getPeriodicalProducer(BiBusHeader header, Guid periodicalStoreID) throws MimeMessageBuilderException
	{
		BaseClass periodicalProducerBaseClass = null;
		if (periodicalStoreID == null)
			return null;
		
		// A new content manager port is opened per call and closed in the finally block whether
		// the query succeeds or throws.
		ContentManagerServiceClientPort cmPort = Client.instance().getContentManagerServiceClient(new JobBiBusHeaders(header));
		
        QueryReply replies[] = null;
        
        QueryOptions options = new QueryOptions();
        
        // Asking for producer as a reference property makes the reply carry the producer objects
        // with these four properties filled in, not just references.
        RefProp producerRefProps = new RefProp();
        producerRefProps.setRefPropName(PropEnum.producer);
        producerRefProps.setProperties(new PropEnum[]{PropEnum.searchPath, PropEnum.storeID, PropEnum.defaultName, PropEnum.name });
        options.setRefProps(new RefProp[] {producerRefProps});
        
        com.norbevia.developer.schemas.bibus._3.QueryRequest request = new com.norbevia.developer.schemas.bibus._3.QueryRequest();
		request.setProperties(new PropEnum[]{PropEnum.searchPath, PropEnum.storeID, PropEnum.producer});
		// The store ID's value is placed inside storeID("...") as the search expression.
		request.setSearch("storeID(\"" + periodicalStoreID.get_value()+ "\")");
		request.setOptions(options);
		
		try 
		{
			// SDK and security failures are both reported as a create error; the original
			// exception is kept as the cause.
			replies = cmPort.queryMultiple(new QueryRequest[] { request });
		} 
		catch (SDKClientException e) 
		{
			throw new MimeMessageBuilderException(I18NCode.MSG_CREATE_ERROR, e);
		} 
		catch (EMFSecurityException e) 
		{
			throw new MimeMessageBuilderException(I18NCode.MSG_CREATE_ERROR, e);
		}
		finally 
		{
			if (cmPort != null) {
				cmPort.close();
			}
		}
		
		// A producer is returned only when there is one reply, one result and exactly one
		// producer; a periodical with two producers gives null. The result is cast to Periodical,
		// so an object of another class raises ClassCastException to the caller.
		if(replies != null && replies.length == 1 && replies[0] != null)
		{
			BaseClass[] baseClassArray = replies[0].getQueryResult();
			if(baseClassArray != null && baseClassArray.length == 1)
			{
				BaseClass baseClass = baseClassArray[0];
				if(baseClass != null)
				{
					BaseClassArrayProp baseClassArrayProp = ((Periodical)baseClass).getProducer();
					if(baseClassArrayProp != null)
					{
						BaseClass[] producerBaseClassArray = baseClassArrayProp.getValue();
						if(producerBaseClassArray != null && producerBaseClassArray.length == 1)
						{
							periodicalProducerBaseClass = producerBaseClassArray[0];
						}
					}
				}
			}
		}
		
		return periodicalProducerBaseClass;
	
	}
}
