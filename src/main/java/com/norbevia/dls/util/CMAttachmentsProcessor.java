/*
 * Fetches memo attachment objects from the content manager and turns them into MIME content for
 * outgoing email. retrieveAttachment queries the object at a memo part's search path and,
 * depending on the object's class, adds a second query for MHT output, event output or the
 * periodical producer. It stores the bundled replies in the EmailOptionsDeliverable under that
 * path, and processAttachment later reads them back and hands them to a builder chosen by object
 * class. loadAllAttachments fills in missing data for cached outputs and document contents in one
 * batch query, and unPackMHT splits stored MHT data into inline MIME parts. The queries this class
 * sends itself all go through callCM, which logs failures and returns null instead of throwing.
 */
package com.norbevia.dls.util;

import com.norbevia.developer.schemas.bibus._3.Base64BinaryMIMEProp;
import com.norbevia.developer.schemas.bibus._3.BaseAgentDefinition;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseReport;
import com.norbevia.developer.schemas.bibus._3.DocumentContent;
import com.norbevia.developer.schemas.bibus._3.Guid;
import com.norbevia.developer.schemas.bibus._3.MemoPart;
import com.norbevia.developer.schemas.bibus._3.MemoPartComposite;
import com.norbevia.developer.schemas.bibus._3.MemoPartMIMEAttachment;
import com.norbevia.developer.schemas.bibus._3.MemoPartObject;
import com.norbevia.developer.schemas.bibus._3.NmtokenProp;
import com.norbevia.developer.schemas.bibus._3.Output;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryReply;
import com.norbevia.developer.schemas.bibus._3.QueryRequest;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.SmtpContentDispositionEnum;
import com.norbevia.developer.schemas.bibus._3.SmtpContentTypeEnum;
import com.norbevia.developer.schemas.bibus._3.URL;
import com.norbevia.dls.DLSCategory;
import com.norbevia.dls.i18n.DlsI18NCode;
import com.norbevia.dls.smtp.AbstractMemoObjectbuilder;
import com.norbevia.dls.smtp.DocumentContentMemoObjectBuilder;
import com.norbevia.dls.smtp.EmailOptionsDeliverable;
import com.norbevia.dls.smtp.FaultedMemoObjectBuilder;
import com.norbevia.dls.smtp.MemoObjectBuilderFactory;
import com.norbevia.dls.smtp.MimeMessageBuilderException;
import com.norbevia.dls.smtp.MimeTextEncoder;
import com.norbevia.dls.smtp.QueryRepliesHandler;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.ObjectModelUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimePart;

public class CMAttachmentsProcessor implements IAttachmentsProcessor {
	/**
	 * 
	 * Process memo part object.
	 * Parses JAXB memo parts
	 * @param bp --- input part to add output into
	 * @param mpo - input memo part
	 * @param emailEncoding --encoding from memo.charsetname property
	 * @param eod --- reference structure
	 * @param mimeTextEncoder - for encoding strings
	 * 
	 */
	public void processAttachment(MimePart bp,MemoPartObject mpo, 
			String emailEncoding, EmailOptionsDeliverable  eod, 
			MimeTextEncoder mimeTextEncoder) throws MimeMessageBuilderException
	{

		//
		// Get properties stored in eod for search path
		//
		SearchPathSingleObject searchPath = mpo.getSearchPath();

		// Reads the replies that retrieveAttachment stored under this same search path through
		// addMemoPartObjectAttachments, so retrieveAttachment is expected to have run first for
		// the path.
		QueryRepliesHandler replies = eod.getMemoPartObjectAttachments(searchPath);

		AbstractMemoObjectbuilder builder = null;
		BaseClass baseClass = replies.getBase();
		// A missing base object happens when the lookup found nothing or the query failed, since
		// getObjectFromCM then yields an empty reply; such parts go to the faulted builder instead
		// of a class-specific one.
		if(baseClass !=null){
			builder = MemoObjectBuilderFactory.getBuilder(
					replies.getBase().getObjectClass().getValue(),
					emailEncoding, eod, mimeTextEncoder);
		}else{
			builder = new FaultedMemoObjectBuilder(
					emailEncoding, eod, mimeTextEncoder);
		}

		// The builder gets the part together with every cached reply (base plus any output, event
		// output or producer reply) to produce the attachment content.
		bp = builder.buildAttachment(bp, mpo, replies);
	}


	/**
	 * Retrieve attachment
	 * @param mpo
	 * @param eod
	 */
	public void retrieveAttachment(MemoPartObject mpo,EmailOptionsDeliverable  eod)
	throws MimeMessageBuilderException{
		SearchPathSingleObject searchPath = mpo.getSearchPath();

		// Never null: an empty search path or a failed query gives an empty QueryReply, whose base
		// is then null and matches none of the class branches below, so only the bare reply is
		// cached.
		QueryReply baseReply = getObjectFromCM(searchPath, eod, mpo);

		QueryRepliesHandler replies = 
			new QueryRepliesHandler(new QueryReply[]{baseReply});

		//refetch eventOutput or output, or periodical
		//if the current result is not built in smtp handler
		//this will be the case for package tags
		if (replies.getBase() instanceof Output) {

		} else if (replies.getBase() instanceof DocumentContent) {
			// For a document content, the periodical producer is looked up from the store ID the
			// content carries and is wrapped in a synthetic reply so that it can sit in the
			// handler like a queried one.
			Guid periodicalStoreID = 
				DocumentContentMemoObjectBuilder.getPeriodicalGuid(replies.getBase());
			BaseClass periodicalProducerBaseClass = 
				DocumentContentMemoObjectBuilder.getPeriodicalProducer(eod.getHeader(),
						periodicalStoreID);

			QueryReply producerReply = new QueryReply();
			producerReply.setQueryResult(new BaseClass[]{periodicalProducerBaseClass});

			// The two null entries hold slots 1 and 2 empty so that the producer reply sits at
			// index 3 of the array.
			replies = new QueryRepliesHandler(
					new QueryReply[]{baseReply,null,null,producerReply});
		} else if (replies.getBase() instanceof BaseReport) {

			// check if latest run output version is an a MHT type
			// if not, ignore the run output version (added to cache only if MHT)
			SearchPathSingleObject outputPath 
			= ObjectModelUtil.changeAgentpathsToAgentOutputPaths(searchPath,"MHT");
			// The agent search path is rewritten to point at its MHT output, and that output is
			// queried with the same property list as the base.
			QueryReply outputReply = getObjectFromCM(outputPath, eod, mpo);
			if (outputReply != null) {
				replies = new QueryRepliesHandler(new QueryReply[]{baseReply,outputReply});
			} 
		} else if (replies.getBase() instanceof URL) {

		} else if (replies.getBase() instanceof BaseAgentDefinition) {
			// check if latest event output version is an a MHT type
			// if not, ignore the event version (added to cache only as MHT)
			SearchPathSingleObject eventOutputPath = 
				ObjectModelUtil.changeAgentpathsToAgentOutputPaths(searchPath,"MHT");
			QueryReply eventOutputReply = getObjectFromCM(eventOutputPath, eod, mpo);

			if (eventOutputReply != null) {
				// Slot 1 is left null here, unlike the report branch, so that the event output
				// reply lands at index 2.
				replies = new QueryRepliesHandler(
						new QueryReply[]{baseReply,null,eventOutputReply});
			}
		}

		eod.addMemoPartObjectAttachments(searchPath, replies);

	}


	private QueryReply getObjectFromCM(SearchPathSingleObject spso, 
			EmailOptionsDeliverable eod, MemoPartObject mpo) {
		// Metadata only, without PropEnum.data; the content bytes are fetched later in one batch
		// by loadAllAttachments.
		PropEnum[] properties = new PropEnum[] {
				PropEnum.defaultName,
				PropEnum.dataSize,
				PropEnum.searchPath,
				PropEnum.dataType,
				PropEnum.format,
				PropEnum.ancestors,
				PropEnum.burstKey,
				PropEnum.locale,
				PropEnum.defaultOutputFormat,
				PropEnum.uri,
				PropEnum.objectClass
		};
		QueryReply reply = getObject(spso,eod,properties);
		if (reply == null) {
			reply = new QueryReply();
		}
		return reply;
	}

	/**
	 * Loads the data of all outputs and document contents that have none yet
	 */
	public void loadAllAttachments(Set<Map.Entry<SearchPathSingleObject, BaseClass>> entrySet,
			EmailOptionsDeliverable  eod) {

		// Without a deliverable there is no header to build the content-manager client from, so
		// nothing is loaded.
		if(eod==null){return;}

		PropEnum[] properties = new PropEnum[] {
				PropEnum.data, PropEnum.defaultName, PropEnum.dataSize,
				PropEnum.searchPath, PropEnum.dataType, PropEnum.format, 
				PropEnum.ancestors, PropEnum.burstKey, PropEnum.locale,
				PropEnum.defaultOutputFormat, PropEnum.uri, PropEnum.objectClass };

		QueryRequest[] requests;
		if(entrySet != null && entrySet.size() > 0){
			// Maps each requested search path string to the cached object that lacks data, so that
			// the fetched data can be written back into that same object.
			Map holderMap = new HashMap();
			requests = buildRequests(entrySet, properties, holderMap);

			QueryReply[] reply = callCM(eod, requests);
			if (reply != null){
				for(int i=0;i<reply.length;i++){
					BaseClass bc = getBaseClassFromReply(reply[i]);
					if(bc instanceof Output){
						Base64BinaryMIMEProp data = ((Output)bc).getData();
						// Replies are matched to cached objects by the search path the reply
						// reports, not by their position in the reply array.
						Output output = (Output)holderMap.get(bc.getSearchPath().getValue());
						// Writing into the object from the map updates the entry values of the set
						// the caller passed in, so the caller's cache gains the data in place.
						output.setData(data);
					}else if(bc instanceof DocumentContent){
						Base64BinaryMIMEProp data = ((DocumentContent)bc).getData();
						DocumentContent content = 
							(DocumentContent)holderMap.get(bc.getSearchPath().getValue());
						content.setData(data);
					}
				}
			}
		}
	}

	private QueryRequest[] buildRequests(Set<Map.Entry<SearchPathSingleObject, BaseClass>> entrySet, 
			PropEnum[] properties, Map holder) {
		List requestsList = new ArrayList();

		Iterator itr = entrySet.iterator();
		while(itr.hasNext()){
			BaseClass bc = ((Map.Entry<SearchPathSingleObject, BaseClass>)itr.next()).getValue();
			Base64BinaryMIMEProp dataProp = null;
			// Only outputs and document contents carry data; for any other class dataProp stays
			// null, so the object is still requested whenever it has a search path.
			if(bc instanceof Output){
				dataProp = ((Output)bc).getData();
			}else if(bc instanceof DocumentContent){
				dataProp = ((DocumentContent)bc).getData();
			}else{
				//do nothing
			}

			if(dataProp == null){
				if ((bc.getSearchPath() != null) && 
						(bc.getSearchPath().getValue() != null)){
					String searchPath = bc.getSearchPath().getValue();

					QueryRequest baseRequest = new QueryRequest();
					baseRequest.setSearch(searchPath);
					baseRequest.setProperties(properties);
					requestsList.add(baseRequest);
					// If two entries share a search path, both are requested but the map keeps
					// only the last object, and the fetched data goes to that one.
					holder.put(searchPath, bc);
				}
			}
		}
		// May be empty when every object already has data or lacks a search path, and the empty
		// array is still sent through callCM.
		return (QueryRequest[])requestsList.toArray(new QueryRequest[]{});
	}

	private BaseClass getBaseClassFromReply(QueryReply reply){
		BaseClass[] baseClasses = null;
		if (reply != null) { 
			baseClasses = reply.getQueryResult();
			if(baseClasses != null && baseClasses.length > 0){
				// Only the first result is used, since each request names a single search path.
				return baseClasses[0];
			}
		}

		return null;
	}

	/**
	 * Performs CM request for the passed in search path
	 * Returns the first reply, or null if the search path is empty
	 * 
	 */
	private QueryReply getObject(SearchPathSingleObject spso,
			EmailOptionsDeliverable eod, PropEnum[] properties) {
		String searchPath = spso.get_value();

		// A null or empty path sends no query, and the method returns null; getObjectFromCM turns
		// that into an empty reply.
		if ((searchPath != null) && !searchPath.equals("")) {
			QueryRequest baseRequest = new QueryRequest();
			baseRequest.setSearch(searchPath);
			baseRequest.setProperties(properties);

			QueryRequest[] requests = new QueryRequest[]{baseRequest};

			QueryReply[] replies = callCM(eod, requests);

			QueryReply rpy = null;

			// A failed call (callCM returned null) or an empty answer both give an empty
			// QueryReply, so for a non-empty path the caller never sees null.
			if (replies != null && replies.length != 0) {
				rpy = replies[0];	
			} else {
				rpy = new QueryReply();
			}
			return rpy;
		}

		return null;
	}

	private QueryReply[] callCM(EmailOptionsDeliverable eod, QueryRequest[] requests) {
		QueryReply []replies =null;
		ContentManagerServiceClientPort cmPort = 
			Client.instance().getContentManagerServiceClient(new JobBiBusHeaders(eod.getHeader()));
		try {
			replies = cmPort.queryMultiple(requests);
		}catch(SDKClientException e){
			// Both failure kinds are logged the same way, at error level with the stack only at
			// debug, and the method then returns null instead of throwing.
			SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.ERROR, 
					DlsI18NCode.MSG_DS_ATTACHMENT_PROCESSING_ERROR);
			SDSLogger.getLogger(DLSCategory.RUNTIME).debug(e);
		}catch(EMFSecurityException e){
			SDSLogger.getLogger(DLSCategory.RUNTIME).log(SDSLevel.ERROR, 
					DlsI18NCode.MSG_DS_ATTACHMENT_PROCESSING_ERROR);
			SDSLogger.getLogger(DLSCategory.RUNTIME).debug(e);
		}finally{
			if(cmPort!=null){
				// Closed in finally so the port is released whether the query succeeded or failed.
				cmPort.close();
			}
		}
		return replies;
	}

	/**
	 * Retrieve and Unpack Composite memoObject (MHT).
	 * 
	 * @param replies
	 * @return the unpacked composite, or null if there is no MHT data
	 */
	public MemoPartComposite unPackMHT(QueryRepliesHandler replies) 
	throws MimeMessageBuilderException{
		MemoPartComposite mpc=null;

		try{
			byte []bytes = getData(replies);
			// getData returns an empty array when no suitable MHT output is found, which leaves
			// mpc null and tells the caller there is nothing to unpack.
			if(bytes.length > 0){
				mpc=new MemoPartComposite();
				mpc.setContentDisposition(SmtpContentDispositionEnum.inline);
				mpc.setContentType(SmtpContentTypeEnum.related);

				// The stored MHT bytes are parsed as one MIME body part, and its content comes
				// back as a String for a single text body or as a MimeMultipart for a multi-part
				// archive.
				MimeBodyPart mbp = new MimeBodyPart(new ByteArrayInputStream(bytes));
				Object obj = mbp.getContent();
				MemoPartMIMEAttachment mpma;
				List memoList= new ArrayList();

				//wrap the incoming mime part in a memo part mime
				if(obj instanceof String){
					mpma = new MemoPartMIMEAttachment();
					mpma.setContentDisposition(SmtpContentDispositionEnum.inline);
					// the parsed text, without the MIME headers, in the declared charset
					byte[] text = ((String)obj).getBytes("UTF-8");
					// The text is re-encoded as UTF-8, and the size and data type set next match
					// those bytes.
					mpma.setData(text);
					mpma.setDataSize(new BigInteger(String.valueOf(text.length)));
					mpma.setDataType("text/plain; charset=utf-8");
					memoList.add(mpma);
				}else if (obj instanceof MimeMultipart){	
					//create and wrap each body part of the mimemultipart into a memo part mime
					MimeMultipart mmp = (MimeMultipart)obj;

					int partsCount = mmp.getCount();
					for (int i = 0; i < partsCount; i++) {
						BodyPart bodyPart = mmp.getBodyPart(i);
						InputStream content = bodyPart.getInputStream();
						// getInputStream yields the part's decoded content, so the stored bytes
						// are the raw resource and not its transfer-encoded form.
						byte[] partBytes = readFromInputStream(content);

						mpma = new MemoPartMIMEAttachment();
						mpma.setContentDisposition(SmtpContentDispositionEnum.inline);

						String type = bodyPart.getContentType();
						// Example: "text/html; charset=utf-8" finds "html" at index 5 and counts
						// as HTML, while an image part such as "image/gif" does not.
						boolean isHTML = (type != null) ? type.indexOf("html") > 0 : false;

						String[] contentLocation = bodyPart.getHeader("Content-Location");
						// HTML parts drop Content-Location while other parts such as images keep
						// it; Content-ID is kept for every part, so images can still be found
						// through either header.
						if (contentLocation != null && (contentLocation.length > 0) && !isHTML) {
							mpma.setContentLocation(contentLocation[0]);
						}
						String[] contentID = bodyPart.getHeader("Content-ID");
						if (contentID != null && (contentID.length > 0)) {
							mpma.setContentID(contentID[0]);
						}
						mpma.setData(partBytes);
						mpma.setDataSize(new BigInteger(String.valueOf(partBytes.length)));
						mpma.setDataType(bodyPart.getContentType());
						memoList.add(mpma);
					}			
				}

				// An archive whose content is neither a String nor a MimeMultipart still yields a
				// composite, but with no parts.
				mpc.setParts((MemoPart[])memoList.toArray(new MemoPart[]{}));
			}
		}catch (MessagingException mesEx)
		{
			// Both MIME parsing and stream failures are reported with the same
			// attachment-processing message, wrapping the original cause.
			throw new MimeMessageBuilderException(
					DlsI18NCode.MSG_DS_ATTACHMENT_PROCESSING_ERROR,mesEx);
		}catch (IOException ioEx)
		{
			throw new MimeMessageBuilderException(
					DlsI18NCode.MSG_DS_ATTACHMENT_PROCESSING_ERROR,ioEx);
		}
		return mpc;
	}

	private byte[] getData(QueryRepliesHandler replies){
		BaseClass bc =replies.getBase();
		byte []result =new byte[]{};
		//This is done like that because in case of MHT report Base is output
		//and for MHT event - event Output is base ....
		if (bc instanceof Output) {
			Output output = (Output) (bc);
			if (isMHT(output.getFormat())) {
				result = output.getData().getValue();
			} 
		}else if (replies.getEventOutput() instanceof Output) {
			Output output = (Output) (replies.getEventOutput());
			if (isMHT(output.getFormat())) {
				result = output.getData().getValue();
			} 
		} else if (replies.getOutput() instanceof Output) {
			Output output = (Output) (replies.getOutput());
			if (isMHT(output.getFormat())) {
				result = output.getData().getValue();
			} 
		} else if (replies.getPeriodical() instanceof DocumentContent) {
			DocumentContent output = (DocumentContent) (bc);
			if (isMHT(output.getFormat())) {
				result = output.getData().getValue();
			} 
		}
		return result;

	}

	public boolean isMHT(NmtokenProp property) {
		// Null-safe and case-insensitive, so a format value of "mht" or "Mht" also counts.
		return (property != null) && (property.getValue() != null) && property.getValue().equalsIgnoreCase("MHT");
	}


	private byte[] readFromInputStream(InputStream is) throws IOException {
		// A 100 KB buffer is refilled until read returns -1, and each chunk is appended, so
		// content of any length is collected in full.
		byte[] b = new byte[1024 * 100];
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		int i = 0;
		while ((i = is.read(b)) != -1) {
			bao.write(b, 0, i);
		}
		return bao.toByteArray();
	}	


}
