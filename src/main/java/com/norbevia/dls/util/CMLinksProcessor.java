/*
 * Turns each object link of a memo part into e-mail link output and collects the results, in input
 * order, in one ProcessedLinks. processLinks uses the class carried by a link when it has one.
 * Otherwise it asks Content Manager for the class through getClassType and getBaseClass, using the
 * link's search path and the header from the delivery options. Each class goes to a builder from
 * MemoObjectBuilderFactory, and lookup failures are logged at debug level while the loop carries
 * on.
 */
package com.norbevia.dls.util;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.ClassEnum;
import com.norbevia.developer.schemas.bibus._3.MemoPartObjectLinks;
import com.norbevia.developer.schemas.bibus._3.ObjectLink;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.Sort;
import com.norbevia.dls.DLSCategory;
import com.norbevia.dls.i18n.DlsI18NCode;
import com.norbevia.dls.smtp.AbstractMemoObjectbuilder;
import com.norbevia.dls.smtp.EmailOptionsDeliverable;
import com.norbevia.dls.smtp.MemoObjectBuilderFactory;
import com.norbevia.dls.smtp.MimeMessageBuilderException;
import com.norbevia.dls.smtp.MimeTextEncoder;
import com.norbevia.dls.smtp.ProcessedLinks;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

/** 
//      Processor that uses Content Manager to find information on links 
//      passed in. 
*/ 
public class CMLinksProcessor implements ILinksProcessor
{
	@Override
	public ProcessedLinks processLinks(MemoPartObjectLinks mpol,
		String emailOutputEncoding, EmailOptionsDeliverable eod, MimeTextEncoder mimeTextEncoder) throws MimeMessageBuilderException
	{
		ProcessedLinks links = new ProcessedLinks();

		ObjectLink[] linkArray = mpol.getLinks();

		for (int i = 0; i < linkArray.length; i++)
		{
			ObjectLink link = linkArray[i];

			ClassEnum classEnum = link.getObjectClass();
			// Content Manager is queried only when the link carries no class of its own.
			if (null == classEnum)
			{
				classEnum = getClassType(link.getSearchPath(),eod);
				// A class that still can't be found is passed to the factory as null; the loop
				// does not skip the link.
				if (null ==classEnum)
				{
					SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.DEBUG,
					        DlsI18NCode.MSG_DS_LINK_TYPE_NOT_FOUND_WILL_CONTINUE);
				}
			}

			AbstractMemoObjectbuilder memoObjectBuilder = MemoObjectBuilderFactory.getBuilder(classEnum,
				emailOutputEncoding, eod, mimeTextEncoder);

			// When the factory gives no builder, this empty ProcessedLinks is appended in place of
			// a built one.
			ProcessedLinks oneProcessedLink = new ProcessedLinks();
			if (null != memoObjectBuilder)
				oneProcessedLink = memoObjectBuilder.buildLink(link);
			// A builder returning null drops just this link; the remaining links are still
			// processed.
			if (null != oneProcessedLink)
				links.appendLink(oneProcessedLink);

		}

		return links;
	}
	
	private ClassEnum getClassType(SearchPathSingleObject searchPath,
	        EmailOptionsDeliverable eod)
	{
		ClassEnum classEnum = null;
		BaseClass base = getBaseClass(searchPath, eod);
		// Reached only when exactly one object matched the search path.
		if(base != null)
			classEnum = base.getObjectClass().getValue();
		
		return classEnum;
	}

	private BaseClass getBaseClass(SearchPathSingleObject searchPath,
	        EmailOptionsDeliverable eod)
	{
		BaseClass base = null;
		ContentManagerServiceClientPort cmPort = null;
		
		// A missing path, or one with a null value, returns null without opening a service port.
		if(null == searchPath || (searchPath != null && searchPath.get_value() == null))
			return base;
			
		try
		{
			cmPort = Client.instance().getContentManagerServiceClient(
			        new JobBiBusHeaders(eod.getHeader()));
			
			// Asks only for the searchPath and objectClass properties, with no sort.
			BaseClass[] bases = cmPort.query(searchPath.get_value(), 
			        new PropEnum[]{PropEnum.searchPath, PropEnum.objectClass}, 
			        new Sort[]{}, new QueryOptions());
			
			// Both zero matches and several matches count as not found, so null is returned.
			if(bases != null && bases.length == 1)
				base = bases[0];
		}
		catch (SDKClientException e)
		{
			// Both client and security failures are swallowed here, so the caller sees null and
			// goes on without a class.
			SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.DEBUG,
			        DlsI18NCode.MSG_DS_GENERATING_LABEL_ERROR_WILL_CONTINUE);
		} 
		catch (EMFSecurityException e)
		{
			SDSLogger.getLogger(DLSCategory.TRACE).log(SDSLevel.DEBUG,
			        DlsI18NCode.MSG_DS_GENERATING_LABEL_ERROR_WILL_CONTINUE);
		}
		finally
		{
			// The port is closed on every path once it has been obtained, including after a caught
			// exception.
			if(cmPort != null)
				cmPort.close();
		}

		return base;
	}

}
