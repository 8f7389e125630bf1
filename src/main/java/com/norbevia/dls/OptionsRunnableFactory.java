/*
 * Picks the OptionsRunnable for a request. When a search path is given, it asks the content
 * manager for that object and chooses by the object's class: an RSS task or a memo. If there is no
 * path, or the object is neither, it chooses by the kinds of options passed, testing archive, then
 * RSS, then delivery options. The content manager client is opened only for a non-null path and is
 * closed in the finally block. LocalizableExceptions pass through unchanged, any other Throwable
 * is wrapped with a general error code, and a request that matches nothing fails with the
 * invalid-options code.
 */
package com.norbevia.dls;

import com.norbevia.developer.schemas.bibus._3.ArchiveOption;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseRSSTask;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.DeliveryOption;
import com.norbevia.developer.schemas.bibus._3.Memo;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryRequest;
import com.norbevia.developer.schemas.bibus._3.RssOption;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.dls.i18n.DlsI18NCode;
import com.norbevia.dls.rss.RssOptionsRunnable;
import com.norbevia.dls.smtp.DeliveryOptionsRunnable;
import com.norbevia.dls.smtp.DeliveryOptionsValidator;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.OptionUtils;

/**
 * Determines the type of OptionsRunnable to return, based on the
 * object at the given search path and on the kinds of options passed.
 */
public class OptionsRunnableFactory {

	public static OptionsRunnable getRunnable(
			SearchPathSingleObject objectPath,
			ParameterValue[] parameterValues, Option[] options, BiBusHeader header) throws
		LocalizableException {
		OptionsRunnable runnable = null;
		QueryRequest rssRequest = new QueryRequest();
		// With a null path the request gets no search value and is never sent, so base stays null
		// and only the option tests below apply.
		if(objectPath != null)
			rssRequest.setSearch(objectPath.get_value());
		// Only searchPath is asked for, since the choice below depends on the runtime class of the
		// returned object, not on its properties.
		rssRequest.setProperties(new PropEnum[] { PropEnum.searchPath });
		JobBiBusHeaders jobHeader = new JobBiBusHeaders(header);
		ContentManagerServiceClientPort cmscp = null;
        try {
        	BaseClass base = null;
			if(objectPath != null) {
				cmscp = Client.instance()
				.getContentManagerServiceClient(jobHeader);
				base = cmscp.query(rssRequest);
			}			
			// instanceof is false for a null base, so a missing path falls through both
			// object-type tests to the option tests.
			if (base instanceof BaseRSSTask) {				
				runnable = RssOptionsRunnable.getRunnable(objectPath,parameterValues, options, header);				
			}
			else if( base instanceof Memo )
			{
				// A new validator is built for each call with the caller's header; the RSS
				// branches leave validator choice to RssOptionsRunnable.
				OptionsValidator oneValidator = new DeliveryOptionsValidator(header);
				runnable = new DeliveryOptionsRunnable(oneValidator,
		                objectPath,
		                parameterValues,
		                options, header);
			}
			else if (OptionUtils.findOptionsByType(options, ArchiveOption.class).length > 0) {
				// Archive options take precedence over RSS and delivery options.
				runnable = new ArchiveOptionsRunnable(OptionsValidator.NULL_VALIDATOR, 
						objectPath,
						parameterValues, 
						options,
						header);
			} 
			else if (OptionUtils.findOptionsByType(options, RssOption.class).length > 0) {
				runnable = RssOptionsRunnable.getRunnable(objectPath,parameterValues, options, header);
			}
			else if (OptionUtils.findOptionsByType(options, DeliveryOption.class).length > 0) {
				OptionsValidator oneValidator = new DeliveryOptionsValidator(header);
				runnable = new DeliveryOptionsRunnable(oneValidator,
		                objectPath,
		                parameterValues,
		                options, header);
			}
        }
        catch(LocalizableException e) {
            // Rethrown as is, so codes raised by the runnable constructors or the query are not
            // replaced by the general error below.
            throw e;
        }
        catch(Throwable t) {
            // Anything else, including Errors, becomes a general error carrying only the cause's
            // localized message, not the cause itself.
            throw new OptionsRunnableFactoryException(
                    DlsI18NCode.MSG_DS_GENERAL_ERROR, new Object[]{t.getLocalizedMessage()});
        }
        finally {
        	// cmscp is null unless a path was given, so no client is closed when the query was
        	// skipped.
        	if(cmscp != null)
        		cmscp.close();
        }
		// Reached when no branch matched, for example no path and no archive, RSS or delivery
		// option among the options.
		if (runnable == null) throw new OptionsRunnableFactoryException(DlsI18NCode.MSG_DS_INVALID_OPTIONS);
		return runnable;
	}

}
