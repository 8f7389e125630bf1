package com.norbevia.dls.smtp;

import com.norbevia.developer.schemas.bibus._3.AddressSMTP;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.DeliveryOption;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionAddressSMTPArray;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionChannel;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionEnum;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionMemoPart;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionSearchPathMultipleObjectArray;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionSearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionString;
import com.norbevia.developer.schemas.bibus._3.MemoPart;
import com.norbevia.developer.schemas.bibus._3.MemoPartComposite;
import com.norbevia.developer.schemas.bibus._3.MemoPartObjectLinks;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.SearchPathMultipleObject;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.dls.OptionsValidator;
import com.norbevia.dls.api.MemoValidationResult;
import com.norbevia.dls.i18n.DlsI18NCode;
import com.norbevia.jsmcommon.i18n.I18NMessage;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.util.OptionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.axis.AxisFault;

/**
 * Validates the delivery options used for email delivery.
 */
public class DeliveryOptionsValidator extends OptionsValidator
{
	/**
	 * Maps each delivery option name to the list of option classes allowed under that name. It is
	 * built once per instance, before the constructor body runs, and checkIsValidOption reads it.
	 */
	private Map enumMappings = initDeliveryOptionMappings();
	
	private BiBusHeader m_header;
	
	public DeliveryOptionsValidator(BiBusHeader header)
	{
		m_header = header;
	}
	
	/**
	 * Checks at runtime that each delivery option has a class accepted for its name.
	 */
	public void runTimeValidate(Option[] options) throws LocalizableException
	{
		Option[] deliveryOptions = OptionUtils.findOptionsByType(options, DeliveryOption.class);
		
		validateOptionClasses(deliveryOptions);
	}
	
	
	/**
	 * Validates the Options from an email set up wizard point of
	 * view.
	 * The following are validated...
	 * -Subject field is present
	 * -At least one of the enumerated recipient options has some data in it
	 * -Links in the memo body
	 * 
	 * 
	 * @see com.norbevia.dls.OptionsValidator#validate(com.norbevia.developer.schemas.bibus._3.Option[])
	 */
	public I18NMessage[] validate(Option[] options) throws LocalizableException
	{
		I18NMessage[] result = new I18NMessage[0];
		
		Option[] deliveryOptions = OptionUtils.findOptionsByType(options, DeliveryOption.class);
		
		result = validateEmail(deliveryOptions);

		return result;
	}

	/**
	 * Validate the email options of the deliverable
	 * @param options the deliverable options
	 * @return I18NMessage
	 */
	public I18NMessage[] validateEmail(Option[] options)
	{
		ArrayList validations = new ArrayList();
		
		try
		{
			// If any option fails the class check, the exception is caught below and becomes the
			// only message returned. No subject or recipient checks run in that case.
			Map optionsMap = validateOptionClasses(options);
			validations.addAll(Arrays.asList(validateNonEmailOptions(optionsMap)));
			validations.addAll(Arrays.asList(validateEmail(optionsMap)));	
		}
		catch (LocalizableException le)
		{
			validations.add(new I18NMessage(le));
		}
		catch(AxisFault ex)
		{
			validations.add(
				new I18NMessage(
					DlsI18NCode.MSG_DS_GENERAL_ERROR, 
					new Object[]{ex.getLocalizedMessage()},
					SeverityEnum.error));	
		}
		return (I18NMessage[])validations.toArray(new I18NMessage[validations.size()]);
	}
	
	
	/**
	 * OptionsValidator public methods that can throw an exception
	 * are implemented on top of this one. This validates that the options present are allowed to be present in wizards.
	 * 
	 * @param options
	 * @throws MimeMessageBuilderException
	 */
	private Map validateOptionClasses(Option[] options)
		throws LocalizableException
	{
		HashMap optionMap = new HashMap();
		for (int i = 0; i < options.length; i++)
		{
			// This cast assumes every element is a DeliveryOption. Callers in this class pass
			// arrays already filtered by OptionUtils.findOptionsByType.
			DeliveryOption deliveryOption = (DeliveryOption)options[i];
			checkIsValidOption(deliveryOption);
			// With a duplicate option name, the later option replaces the earlier one. Only the
			// last option of each name is seen by the email checks.
			optionMap.put(deliveryOption.getName(), deliveryOption);
		}
		return optionMap;
	}
	
	
	private I18NMessage[] validateNonEmailOptions(Map optionsMap)
	throws AxisFault
	{
		ArrayList validations = new ArrayList();
		
		
		/*
		 * Handle Notification Option
		 */
		if ( !checkNotificationOption(
				(DeliveryOptionSearchPathSingleObject)optionsMap.get(DeliveryOptionEnum.notificationList)) 
		)	
		{
			validations.add(
				new I18NMessage(
					DlsI18NCode.MSG_DS_EMPTY_NOTIFICATION, 
					new Object[]{""},
					SeverityEnum.warn));
		}
		
		return (I18NMessage[])validations.toArray(new I18NMessage[validations.size()]);
	}
	
	private I18NMessage[] validateEmail(Map optionsMap)
	throws AxisFault
	{
		ArrayList validations = new ArrayList();
		/*
		 * Handle Subject option
		 */
		DeliveryOptionString titleOption =
			(DeliveryOptionString)optionsMap.get(DeliveryOptionEnum.subject);
		String title = (titleOption != null) ? titleOption.getValue() : null;
		if (title == null || "".equals(title))
		{
			validations.add(
				new I18NMessage(
					DlsI18NCode.MSG_DS_NO_SUBJECT, 
					new Object[]{""},
					SeverityEnum.warn));
		}
		
		/*
		 * handle recipients options
		 */
		boolean has_recipient =
			checkRecipientOption(
				(DeliveryOptionAddressSMTPArray)optionsMap.get(DeliveryOptionEnum.toAddress));
		// Each check short-circuits once a recipient is found. Explicit addresses and search paths
		// are tried first, then bracketed data-item values in the same address options.
		has_recipient = has_recipient || 
			checkRecipientOption(
				(DeliveryOptionAddressSMTPArray)optionsMap.get(DeliveryOptionEnum.ccAddress));
		has_recipient = has_recipient || 
			checkRecipientOption(
				(DeliveryOptionAddressSMTPArray)optionsMap.get(DeliveryOptionEnum.bccAddress));
		has_recipient = has_recipient || 
			checkRecipientOption(optionsMap.get(DeliveryOptionEnum.to));
		has_recipient = has_recipient || 
			checkRecipientOption(optionsMap.get(DeliveryOptionEnum.cc));
		has_recipient = has_recipient || 
			checkRecipientOption(optionsMap.get(DeliveryOptionEnum.bcc));
		has_recipient = has_recipient || 
			checkRecipientDataItemOption(
				(DeliveryOptionAddressSMTPArray)optionsMap.get(DeliveryOptionEnum.toAddress));
		has_recipient = has_recipient || 
			checkRecipientDataItemOption(
				(DeliveryOptionAddressSMTPArray)optionsMap.get(DeliveryOptionEnum.ccAddress));
		has_recipient = has_recipient || 
			checkRecipientDataItemOption(
				(DeliveryOptionAddressSMTPArray)optionsMap.get(DeliveryOptionEnum.bccAddress));
		// A missing recipient is an error, while a missing subject or notification is only a
		// warning.
		if ( !has_recipient )
		{
			// The title may be null here when no subject option exists, so the message argument
			// can be null.
			validations.add(
				new I18NMessage(
					DlsI18NCode.MSG_DS_NO_RECIPIENT, 
					new Object[]{title},
					SeverityEnum.error));
		}
		
		I18NMessage[] bodyMessages = validateBody(optionsMap);
		if (bodyMessages.length > 0)
		{
			validations.addAll(Arrays.asList(bodyMessages));
		}
		
		return (I18NMessage[])validations.toArray(new I18NMessage[validations.size()]);
	}
	
	private I18NMessage[] validateLinks(MemoPartObjectLinks memoLinks)
	throws AxisFault
	{
		
		MemoValidationResult validator = new MemoValidationResult(memoLinks,m_header);
		
		return validator.validate();
	}
	
	private I18NMessage[] validateBody(Map optionsMap)
	throws AxisFault
	{
		ArrayList result = new ArrayList();
		
		// Without a memoPart option there is no body to check.
		DeliveryOptionMemoPart memoPartOption = (DeliveryOptionMemoPart)optionsMap.get(DeliveryOptionEnum.memoPart);
		MemoPart memoPart = memoPartOption != null ? memoPartOption.getValue() : null;
		if (memoPart instanceof MemoPartComposite)
		{
			MemoPartComposite composite = (MemoPartComposite)memoPart;
			MemoPart[] mps = composite.getParts();
			for (int counter = 0; counter < mps.length; counter++)
			{
				if (mps[counter] instanceof MemoPartObjectLinks)
				{
					result.addAll(Arrays.asList(validateLinks((MemoPartObjectLinks)mps[counter])));
				}
			}
		}
		
		return (I18NMessage[])result.toArray(new I18NMessage[result.size()]);
	}

	
	/**
	 * Verifies that the passed in option has at least one recipient specified
	 * as a valid email address.
	 */
	private boolean checkRecipientOption(DeliveryOptionAddressSMTPArray option)
	{
		AddressSMTP[] addresses = 
			(option != null && option.getValue() != null ? option.getValue() : new AddressSMTP[0]);
		
		boolean found_valid_address = false;
		// The scan stops at the first address that parses.
		for (int i=0; i<addresses.length && !found_valid_address; i++)
		{
			if (addresses[i].get_value() != null)
			{
				try 
				{
					//this is valid so create this so we can verify valid recipient
					@SuppressWarnings("unused")
					InternetAddress AddObject = new InternetAddress(addresses[i].get_value());
					found_valid_address = true;
				}
				catch (AddressException e) 
				{
				}
			}
		}
		return found_valid_address;	
	}


	/**
	 * Verifies that the passed in option has at least one data item with
	 * valid data item value
	 * 
	 * @param option
	 * @return
	 */
	private boolean checkRecipientDataItemOption(DeliveryOptionAddressSMTPArray option)
	{
		AddressSMTP[] addresses = 
			(option != null && option.getValue() != null ? option.getValue() : new AddressSMTP[0]);
		
		boolean found_valid_address = false;
		for (int i=0; i<addresses.length && !found_valid_address; i++)
		{
			if (addresses[i].get_value() != null)
			{
				try
				{
					String addrData = addresses[i].get_value();
					// The length must exceed 2 so the brackets enclose at least one character. For
					// example, "[Email]" counts but "[]" does not.
					if (null != addrData && addrData.length() > 2)
					{
						if (addrData.startsWith("[") && addrData.endsWith("]"))
						{
							found_valid_address = true;
						}
					}
				}
				catch(Exception e){}
			}
		}
		return found_valid_address;	
	}


	
	/**
	 * Verifies that the passed in option has at least one search path specified.
	 * 
	 * NOTE:  This does NOT verify that the search path is resolvable. A single search path is
	 * no recipient, since the email is sent only to multiple-object search paths.
	 */
	private boolean checkRecipientOption(Object option)
	{
		boolean found_valid_address = false;
		SearchPathMultipleObject[] sps = 
			(option instanceof DeliveryOptionSearchPathMultipleObjectArray && ((DeliveryOptionSearchPathMultipleObjectArray)option).getValue() != null ?
					((DeliveryOptionSearchPathMultipleObjectArray)option).getValue() 
					: new SearchPathMultipleObject[0]);
		for (int i=0; i<sps.length && !found_valid_address; i++)
		{
			// Only presence is checked. Any non-null search path counts, even an empty one.
			if (sps[i].get_value() != null)
				found_valid_address = true; 
		}
		return found_valid_address;	
	}

	/**
	 * Verifies that the passed option, if present, has a search path specified
	 * 
	 * @param option
	 * @return boolean
	 */
	private boolean checkNotificationOption(DeliveryOptionSearchPathSingleObject option)
	{
		boolean validSearchPath = true;
		
		// An absent notification option counts as valid. Only a present option whose search path
		// value is null fails.
		if (option != null)
		{
			SearchPathSingleObject sps = 
				option.getValue() != null ? 
						option.getValue() 
						: new SearchPathSingleObject();
			
			if (sps.get_value() == null)
			{
				validSearchPath = false;
			}
				
		}
		
		return validSearchPath;
	}
	
	private Map initDeliveryOptionMappings()
	{
		Map enumMappings = new HashMap();
		List acceptableClasses = new ArrayList();

		acceptableClasses.add(DeliveryOptionString.class);
		enumMappings.put(DeliveryOptionEnum.characterSetEncoding, acceptableClasses);

		// A fresh list is created for each group so that names do not share one mutable list. The
		// to, cc and bcc names deliberately share a single list.
		acceptableClasses = new ArrayList();
		acceptableClasses.add(DeliveryOptionSearchPathMultipleObjectArray.class);
		acceptableClasses.add(DeliveryOptionSearchPathSingleObject.class);
		enumMappings.put(DeliveryOptionEnum.to, acceptableClasses);
		enumMappings.put(DeliveryOptionEnum.cc, acceptableClasses);
		enumMappings.put(DeliveryOptionEnum.bcc, acceptableClasses);
		
		acceptableClasses = new ArrayList();
		acceptableClasses.add(DeliveryOptionAddressSMTPArray.class);
		enumMappings.put(DeliveryOptionEnum.toAddress, acceptableClasses);
		enumMappings.put(DeliveryOptionEnum.ccAddress, acceptableClasses);
		enumMappings.put(DeliveryOptionEnum.bccAddress, acceptableClasses);
		
		acceptableClasses = new ArrayList();
		acceptableClasses.add(DeliveryOptionString.class);
		enumMappings.put(DeliveryOptionEnum.subject, acceptableClasses);

		acceptableClasses = new ArrayList();
		acceptableClasses.add(DeliveryOptionChannel.class);
		enumMappings.put(DeliveryOptionEnum.channel, acceptableClasses);
		
		acceptableClasses = new ArrayList();
		acceptableClasses.add(DeliveryOptionMemoPart.class);
		enumMappings.put(DeliveryOptionEnum.memoPart, acceptableClasses);
		
		acceptableClasses = new ArrayList();
		acceptableClasses.add(DeliveryOptionSearchPathSingleObject.class);
		enumMappings.put(DeliveryOptionEnum.notificationList, acceptableClasses);
		
		return enumMappings;	
	}
	
	/**
	 * Throws if the option's class is not one of the classes accepted for its name.
	 * 
	 * @param option
	 * @throws MimeMessageBuilderException
	 */
	private void checkIsValidOption(DeliveryOption option)
	throws MimeMessageBuilderException
	{
		// A name with no entry here yields a null list, and the contains call then throws a
		// NullPointerException rather than the localized error.
		List validClasses = (List)enumMappings.get(option.getName());
		if (!validClasses.contains(option.getClass()))
		{
			String optionNameValue = option.getName().getValue();
			String validClassesString = enumMappings.get(option.getName()).toString();
			throw new MimeMessageBuilderException(DlsI18NCode.MSG_DS_INVALID_DELIVERY_OPTION_ENUM,
												  new Object[]{optionNameValue, validClassesString});
		}
	}
}
