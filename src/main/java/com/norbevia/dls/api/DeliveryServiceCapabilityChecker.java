/*
 * Reads the current user's extended capabilities through AuthenticatorFactory, using the header
 * given at construction, into an EmailCapabilityPojo. It then checks e-mail delivery options
 * against those flags. The option helpers look only at the first memo-part option and at SMTP
 * address-array options. Failed checks throw DeliveryServiceHandlerException instead of returning
 * false; only hasEmailCapability returns the flag as is.
 */
package com.norbevia.dls.api;

import com.norbevia.developer.schemas.bibus._3.AddressSMTP;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionAddressSMTPArray;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionMemoPart;
import com.norbevia.developer.schemas.bibus._3.MemoPart;
import com.norbevia.developer.schemas.bibus._3.MemoPartComposite;
import com.norbevia.developer.schemas.bibus._3.MemoPartMIMEAttachment;
import com.norbevia.developer.schemas.bibus._3.MemoPartObjectLinks;
import com.norbevia.developer.schemas.bibus._3.NmtokenArrayProp;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.UserCapabilityEnum;
import com.norbevia.dls.DLSCategory;
import com.norbevia.dls.i18n.DlsI18NCode;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.security.AuthenticatorFactory;
import com.norbevia.jsmcommon.util.OptionUtils;

public class DeliveryServiceCapabilityChecker {

	/**
	 * Passed to every capability lookup; it stays null when the object is built with the
	 * no-argument constructor.
	 */
	private BiBusHeader m_header;
	
	public DeliveryServiceCapabilityChecker()
	{}
	
	public DeliveryServiceCapabilityChecker( BiBusHeader bibusHeader )
	{
		m_header = bibusHeader;
	}
	
	public EmailCapabilityPojo checkEmailCapability() throws DeliveryServiceHandlerException
	{
		EmailCapabilityPojo emailCapPojo = new EmailCapabilityPojo();		
		try {			
			// Fetched once and reused for all six hasCapability tests, so every flag comes from
			// the same property set.
			NmtokenArrayProp extendedUserCapabilitiesProps = AuthenticatorFactory
				.getInstance().getExtendedUserCapabilities(m_header);
			emailCapPojo.setCanEmail(AuthenticatorFactory.getInstance()
					.hasCapability(extendedUserCapabilitiesProps,
							UserCapabilityEnum.canEmail));
			emailCapPojo.setCanAttach(AuthenticatorFactory.getInstance()
						.hasCapability(extendedUserCapabilitiesProps,
								UserCapabilityEnum.canAttach));
			emailCapPojo.setCanShareUsingEmail(AuthenticatorFactory.getInstance()
					.hasCapability(extendedUserCapabilitiesProps,
							UserCapabilityEnum.canShareUsingEmail));
			emailCapPojo.setCanTypeInEmail(AuthenticatorFactory.getInstance()
					.hasCapability(extendedUserCapabilitiesProps,
							UserCapabilityEnum.canTypeInEmail));
			emailCapPojo.setCanIncludeLinkInEmail(AuthenticatorFactory.getInstance()
					.hasCapability(extendedUserCapabilitiesProps,
							UserCapabilityEnum.canIncludeLinkInEmail));
			emailCapPojo.setCanEmailAsDeliveryOption(AuthenticatorFactory.getInstance()
					.hasCapability(extendedUserCapabilitiesProps,
							UserCapabilityEnum.canEmailAsDeliveryOption));	
		} catch (Exception e) {
			// Any failure in the lookup, runtime exceptions included, becomes
			// MSG_INSUFFICIENT_USER_CAPABILITIES; the cause appears only in the debug log.
			SDSLogger.getLogger(DLSCategory.RUNTIME).error(
					"Unable to retrieve the capabilities for the current user.");
			SDSLogger.getLogger(DLSCategory.RUNTIME).debug(e);
			throw new DeliveryServiceHandlerException(
					I18NCode.MSG_INSUFFICIENT_USER_CAPABILITIES);			
		}		
		SDSLogger.getLogger(DLSCategory.RUNTIME).debug("User credentials:" + emailCapPojo.toString());
		return emailCapPojo;
	}
	
	public boolean checkCanUseEmail() throws DeliveryServiceHandlerException
	{
		// Called outside the try, so a lookup failure reaches the caller straight from
		// checkEmailCapability.
		EmailCapabilityPojo emailCapPojo = checkEmailCapability();
		boolean found = false;
		try {
			found = emailCapPojo.canEmail();
			if(!found)
			{
				SDSLogger.getLogger(DLSCategory.RUNTIME).debug("Current user does not have canEmail capability.");
				// Thrown inside the try and caught just below, so the caller gets
				// MSG_INSUFFICIENT_USER_CAPABILITIES rather than SEC_NO_PRIVILEGES.
				throw new DeliveryServiceHandlerException(DlsI18NCode.SEC_NO_PRIVILEGES);
			}
		}catch( Exception ex ) {										
			SDSLogger.getLogger(DLSCategory.RUNTIME).
					debug("Unable to retrieve the capabilities for the current user.");
			SDSLogger.getLogger(DLSCategory.RUNTIME).debug(ex);
			throw new DeliveryServiceHandlerException(
					I18NCode.MSG_INSUFFICIENT_USER_CAPABILITIES);			
		}
		// Only true can be returned here, because a false flag has already thrown.
		return found;
	}
	
	/**
	 * Uses the flags passed in and makes no new lookup. Unlike the other checks, its
	 * SEC_NO_PRIVILEGES is not caught and rewrapped, so callers receive that code.
	 */
	public boolean hasAttachmentAndCapability(EmailCapabilityPojo emailCapPojo, Option[] options) throws DeliveryServiceHandlerException
	{		
		boolean allok = false;
		// Throws unless the first memo part holds an attachment and canAttach is set, so a message
		// with no attachment also fails here.
		if (hasAttachmentinEmail(options) && emailCapPojo.canAttach) {
			allok = true;
		} else {
			SDSLogger.getLogger(DLSCategory.RUNTIME).debug("Current user does not have canAttach capability.");
			throw new DeliveryServiceHandlerException(DlsI18NCode.SEC_NO_PRIVILEGES);				
		}
		return allok;
	}
	
	public boolean hasEmailCapability() throws DeliveryServiceHandlerException
	{		
		SDSLogger.getLogger(DLSCategory.RUNTIME).debug("checking hasEmailCapability");
		EmailCapabilityPojo emailCapPojo = checkEmailCapability();
		// A lookup failure throws instead of returning false.
		return emailCapPojo.canEmail;		
	}
	
	/**
	 * Checks in a fixed order: canEmail, then links, then attachments, then typed-in addresses,
	 * and stops at the first missing capability. Each SEC_NO_PRIVILEGES is rethrown by the catch
	 * as MSG_INSUFFICIENT_USER_CAPABILITIES, so callers see only that code. The method returns
	 * true or throws. namespaceId is only logged here and does not affect the external-address
	 * test.
	 */
	public boolean isCapabilitiesAllOkForEmailOptions(Option[] options, String namespaceId) throws DeliveryServiceHandlerException
	{
		
		SDSLogger.getLogger(DLSCategory.RUNTIME).debug("email namespaceid:" + namespaceId);
		// Runs before the try, so lookup failures keep their own code and skip the catch below.
		EmailCapabilityPojo emailCapPojo = checkEmailCapability();
		boolean allok = emailCapPojo.canEmail;
		try {
			if (!allok) {
				SDSLogger.getLogger(DLSCategory.RUNTIME).debug("Current user does not have canEmail capability.");
				throw new DeliveryServiceHandlerException(DlsI18NCode.SEC_NO_PRIVILEGES);							
			}
			// allok is true at each of these tests, since the false case threw above; the tests
			// run in the documented order and the first failing one throws.
			if(allok && hasLinksinEmail(options) && !emailCapPojo.canIncludeLinkInEmail)
			{
				allok = false;
				SDSLogger.getLogger(DLSCategory.RUNTIME).debug("Current user does not have canIncludeLinkInEmail capability.");
				throw new DeliveryServiceHandlerException(DlsI18NCode.SEC_NO_PRIVILEGES);											
			}
			
			if(allok && hasAttachmentinEmail(options) && !emailCapPojo.canAttach )
			{
				allok = false;					
				SDSLogger.getLogger(DLSCategory.RUNTIME).debug("Current user does not have canAttach capability.");
				throw new DeliveryServiceHandlerException(DlsI18NCode.SEC_NO_PRIVILEGES);				
			}
			
			if (allok && hasExternalEmailAddress(options, namespaceId)
					&& !emailCapPojo.canTypeInEmail) {
				allok = false;
				SDSLogger.getLogger(DLSCategory.RUNTIME).debug("Current user does not have canTypeInEmail capability.");
				throw new DeliveryServiceHandlerException(DlsI18NCode.SEC_NO_PRIVILEGES);								
			}
		} catch( Exception ex ) {										
			SDSLogger.getLogger(DLSCategory.RUNTIME).
					debug("Unable to retrieve the capabilities for the current user.");
			SDSLogger.getLogger(DLSCategory.RUNTIME).debug(ex);
			throw new DeliveryServiceHandlerException(
					I18NCode.MSG_INSUFFICIENT_USER_CAPABILITIES);			
		}
		
		// Only reachable with allok still true.
		return allok;
	}
	
	/**
	 * Only the first memo-part option is inspected: it counts when it is a MemoPartObjectLinks or a
	 * composite with one MemoPartObjectLinks part or subclass among its parts.
	 */
	private boolean hasLinksinEmail(Option[] options) {
		
		boolean result = false;
		Option[] memoparts = OptionUtils.findOptionsByType(options,
				DeliveryOptionMemoPart.class);
		
		if (memoparts != null && memoparts.length > 0
				&& memoparts[0] instanceof DeliveryOptionMemoPart) {
			// The instanceof test above also rejects a null first entry, so the null check on domp
			// always passes.
			DeliveryOptionMemoPart domp = (DeliveryOptionMemoPart) memoparts[0];
			if (null != domp) {
				MemoPart memoPart = domp.getValue();
				// A top-level link part returns at once; a null value fails both instanceof tests
				// and the method returns false.
				if (memoPart instanceof MemoPartObjectLinks) {
					return true;
				}
				if (memoPart instanceof MemoPartComposite) {
					MemoPartComposite mp = (MemoPartComposite) domp.getValue();
					MemoPart[] memos = mp.getParts();
					if(memos != null ) {
						int isz = memos.length;
						for (int i=0; i<isz; i++) {
							// isAssignableFrom accepts subclasses, as instanceof would, and null
							// parts are skipped. For example, a composite holding a text part and
							// then a link part returns true at i = 1.
							if (memos[i] != null && 
									MemoPartObjectLinks.class.isAssignableFrom(memos[i].getClass())) {
								result = true;
								return result;
							}						
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Only the first memo-part option is inspected: it counts when it is a MIME attachment or a
	 * composite with a MIME attachment among its parts.
	 */
	private boolean hasAttachmentinEmail(Option[] options) {
		boolean result = false;
		Option[] memoparts = OptionUtils.findOptionsByType(options,
				DeliveryOptionMemoPart.class);
		
		if (memoparts != null && memoparts.length > 0
				&& memoparts[0] instanceof DeliveryOptionMemoPart) {
			DeliveryOptionMemoPart domp = (DeliveryOptionMemoPart) memoparts[0];
			if (null != domp) {
				MemoPart memoPart = domp.getValue();
				if (memoPart instanceof MemoPartMIMEAttachment) {					
					return true;
				}				
				// A part that is neither a composite nor an attachment, or a null value, gives
				// null here and skips the loop. A composite holding a text part and then an
				// attachment returns true at the second part.
				MemoPart[] memos = memoPart instanceof MemoPartComposite ? ((MemoPartComposite) memoPart).getParts() : null;
				for (int i = 0; memos != null && i < memos.length; i++) {
					if (memos[i] instanceof MemoPartMIMEAttachment)
						return true;
				}
			}
		}
		return result;
	}
		
	/**
	 * Any address with a non-null value counts as external, and emailDomain is not consulted.
	 * Every address-array option is scanned until the first hit. For two arrays, the first holding
	 * one null-valued address and the second one set address, the result is true on the second
	 * array.
	 */
	private boolean hasExternalEmailAddress(Option[] options, String emailDomain) {				
		boolean hasExternal = false;		
		Option[] addresses = OptionUtils.findOptionsByType(options,
				DeliveryOptionAddressSMTPArray.class);
		if (null != addresses && addresses.length > 0) {
			for (int j = 0; j < addresses.length; j++) {
				DeliveryOptionAddressSMTPArray stringArray = (DeliveryOptionAddressSMTPArray) addresses[j];
				AddressSMTP[] addressSMTPs = stringArray.getValue();
				// The value array and its entries are used without null checks, so each option
				// must hold a non-null array of non-null addresses.
				for (int i = 0; i < addressSMTPs.length; i++) {
					if (addressSMTPs[i].get_value() != null) {
						hasExternal = true;
						SDSLogger.getLogger(DLSCategory.RUNTIME).debug("There is an external address:"+addressSMTPs[i].get_value());
						// This break leaves only the inner loop; the test below then leaves the
						// outer one.
						break;
					}
				}
				if( hasExternal)
					break;
			}
		}	
		
		return hasExternal;
	}
	
}
