/*
 * Turns the content-manager references in a set of email delivery options into resolved recipients
 * and fetched attachments, and stores the results in the shared EmailOptionsDeliverable.
 * retrieve() is the only entry point. It reads the encoding, to/cc/bcc, subject, memo part and
 * notification list options in a fixed order. The memo part tree is walked twice: first to fetch
 * attachments, process links and set flags on the deliverable, then, when there is no body text
 * and no links, to rebuild the tree around an inline MHT document. Report outputs selected for
 * agent parts come from a static cache shared by every instance, unless a recipient account's
 * security context has to be used.
 */
package com.norbevia.dls.smtp;

import com.norbevia.developer.schemas.bibus._3.AddressSMTP;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.CAM;
import com.norbevia.developer.schemas.bibus._3.DeliveryOption;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionAddressSMTPArray;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionEnum;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionMemoPart;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionSearchPathMultipleObjectArray;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionSearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionString;
import com.norbevia.developer.schemas.bibus._3.DocumentContent;
import com.norbevia.developer.schemas.bibus._3.MemoPart;
import com.norbevia.developer.schemas.bibus._3.MemoPartAgentObject;
import com.norbevia.developer.schemas.bibus._3.MemoPartComposite;
import com.norbevia.developer.schemas.bibus._3.MemoPartMIMEAttachment;
import com.norbevia.developer.schemas.bibus._3.MemoPartObject;
import com.norbevia.developer.schemas.bibus._3.MemoPartObjectLinks;
import com.norbevia.developer.schemas.bibus._3.MemoPartString;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.Output;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.ParmValueItem;
import com.norbevia.developer.schemas.bibus._3.SearchPathMultipleObject;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.SimpleParmValueItem;
import com.norbevia.developer.schemas.bibus._3.SmtpContentDispositionEnum;
import com.norbevia.developer.schemas.bibus._3.SmtpContentTypeEnum;
import com.norbevia.developer.schemas.bibus._3.StringArrayProp;
import com.norbevia.dls.DLSCategory;
import com.norbevia.dls.DeliveryOptionsBuilderException;
import com.norbevia.dls.NotificationList;
import com.norbevia.dls.api.DeliveryServiceHandler;
import com.norbevia.dls.api.DeliveryServiceHandlerException;
import com.norbevia.dls.util.AttachmentsProcessorFactory;
import com.norbevia.dls.util.CMEmailRetriever;
import com.norbevia.dls.util.EmailRetrieverFactory;
import com.norbevia.dls.util.IAttachmentsProcessor;
import com.norbevia.dls.util.IEmailRetriever;
import com.norbevia.dls.util.ILinksProcessor;
import com.norbevia.dls.util.LinksProcessorFactory;
import com.norbevia.dls.util.attachmentcheck.strategy.AttachmentCheckStrategy;
import com.norbevia.dls.util.attachmentcheck.strategy.AttachmentCheckStrategyFactory;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.security.AuthenticatorFactory;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.BiBusUtilities;
import com.norbevia.jsmcommon.util.ObjectModelUtil;
import com.norbevia.jsmcommon.util.OptionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.mail.Message;

/**
 * Preprocessor for norbevia related objects in DeliveryOptions.
 */

public class CMObjectPreprocessor
{
    /**
     * Raw recipients from the to/toAddress options, as SearchPathMultipleObject or AddressSMTP
     * entries. They are only read by getSingleRecipientCandidate, and they stay null until
     * retrieve() has merged them.
     */
    private List m_toAddresses = null;
    private List m_ccAddresses = null;
    private List m_bccAddresses = null;
    private EmailOptionsDeliverable m_eod;
    private String subject;
    private String m_emailEncoding;
    private MimeTextEncoder m_MimeTextEncoder;
    private AttachmentCheckStrategy attachmentCheckStrategy;

    /**
     * Static, so every instance and every delivery reads and fills the same output lookup cache.
     */
    private static Cache m_outputCache = new Cache();

    /**
     * The encoding is kept in two places: as a string for link processing, and inside the encoder
     * that builds MIME-safe file names. A characterSetEncoding option may later override the
     * encoder's setting.
     */
    CMObjectPreprocessor(EmailOptionsDeliverable eod, String emailEncoding)
    {
	m_eod = eod;
	m_emailEncoding = emailEncoding;
	m_MimeTextEncoder = new MimeTextEncoder(emailEncoding);
    }

    /**
     * The order of steps matters. The encoder option is applied before any memo part uses the
     * encoder. The recipient lists and the subject are set before the memo part is processed,
     * because agent parts read the recipients to choose burst outputs and inline related parts
     * take their default file name from the subject. Each option is optional, and a missing one is
     * skipped.
     */
    public void retrieve(Option[] options, BiBusHeader header) throws DeliveryOptionsBuilderException
    {
	DeliveryOption charSetEncodingOption = (DeliveryOption) OptionUtils.findFirstOptionWithNameEnum(options,
		DeliveryOptionEnum.characterSetEncoding);

	if (charSetEncodingOption != null)
	{
	    m_MimeTextEncoder.setEncodingOption(charSetEncodingOption);
	}

	DeliveryOption toOption = (DeliveryOption) OptionUtils.findFirstOptionWithNameEnum(options, DeliveryOptionEnum.to);

	if (toOption != null)
	{
	    setAddresses(header, Message.RecipientType.TO, toOption);
	}

	DeliveryOption ccOption = (DeliveryOption) OptionUtils.findFirstOptionWithNameEnum(options, DeliveryOptionEnum.cc);

	if (ccOption != null)
	{
	    setAddresses(header, Message.RecipientType.CC, ccOption);
	}

	DeliveryOption bccOption = (DeliveryOption) OptionUtils.findFirstOptionWithNameEnum(options, DeliveryOptionEnum.bcc);

	if (bccOption != null)
	{
	    setAddresses(header, Message.RecipientType.BCC, bccOption);
	}

	DeliveryOption toAddressOption = (DeliveryOption) OptionUtils.findFirstOptionWithNameEnum(options, DeliveryOptionEnum.toAddress);

	DeliveryOption ccAddressOption = (DeliveryOption) OptionUtils.findFirstOptionWithNameEnum(options, DeliveryOptionEnum.ccAddress);

	DeliveryOption bccAddressOption = (DeliveryOption) OptionUtils.findFirstOptionWithNameEnum(options, DeliveryOptionEnum.bccAddress);

	// Each list gets the search-path recipients first and the literal SMTP addresses after them.
	// For example, two to search paths plus one toAddress give a list of three.
	m_toAddresses = mergeRecipients(toOption, toAddressOption);
	m_ccAddresses = mergeRecipients(ccOption, ccAddressOption);
	m_bccAddresses = mergeRecipients(bccOption, bccAddressOption);

	DeliveryOptionString subjectOption = (DeliveryOptionString) OptionUtils.findFirstOptionWithNameEnum(options,
		DeliveryOptionEnum.subject);

	// A missing subject option leaves the subject null. This null is what the related-part file
	// name is built from if one is needed later.
	subject = subjectOption == null ? null : subjectOption.getValue();
	DeliveryOption memoPartOption = (DeliveryOption) OptionUtils.findFirstOptionWithNameEnum(options, DeliveryOptionEnum.memoPart);

	if (memoPartOption != null)
	{
	    setMessageParts(header, memoPartOption);
	}

	DeliveryOption notificationListOption = (DeliveryOption) OptionUtils.findFirstOptionWithNameEnum(options,
		DeliveryOptionEnum.notificationList);

	if (notificationListOption != null)
	{
	    setNotificationListAddresses(header, notificationListOption);
	}

    }

    /**
     * Created lazily from the deliverable and then reused, so the single-attachment checks and the
     * all-attachment checks run through the same strategy instance.
     */
    private AttachmentCheckStrategy getAttachmentCheckStrategy()
    {
	if (attachmentCheckStrategy == null)
	    attachmentCheckStrategy = AttachmentCheckStrategyFactory.getStrategy(m_eod);

	return attachmentCheckStrategy;

    }

    /**
     * Resolves the search paths into email addresses through the global retriever and adds them to
     * the deliverable under the given recipient type. A search path that resolves to no addresses
     * adds nothing and is only logged at debug level.
     */
    private void setAddresses(BiBusHeader header, Message.RecipientType rt, DeliveryOption option) throws DeliveryOptionsBuilderException
    {
	// The error helper always throws, so the cast below only runs for the expected option type.
	if (!(option instanceof DeliveryOptionSearchPathMultipleObjectArray))
	{
	    throwIncorrectOptionTypeError(com.norbevia.developer.schemas.bibus._3.DeliveryOptionSearchPathMultipleObjectArray.class, option);
	}

	DeliveryOptionSearchPathMultipleObjectArray addressOptions = (DeliveryOptionSearchPathMultipleObjectArray) option;
	try
	{
	    SearchPathMultipleObject[] addrSearchPaths = addressOptions.getValue();
	    IEmailRetriever emailRetriever = EmailRetrieverFactory.getInstance();
	    // If no retriever has been registered yet, a CMEmailRetriever is installed in the factory,
	    // and later calls from any instance will reuse it.
	    if (emailRetriever == null)
	    {
		emailRetriever = new CMEmailRetriever();
		EmailRetrieverFactory.setEmailRetriever(emailRetriever);
	    }
	    HashMap addressMap = emailRetriever.getAddresses(header, m_eod.getObjectPath(), addrSearchPaths);
	    // The retriever returns a map, and only the list under "emailaddresslist" is used here.
	    List<String> addrList = (List) addressMap.get("emailaddresslist");

	    if (addrList.size() > 0)
		m_eod.addAddresses(rt, addrList);
	    else
	    {
		String msg = "DeliveryService: A DeliveryOptionSearchPathMultipleObjectArray has no resolved email addresses. SearchPaths: ";
		SDSLogger.getLogger(DLSCategory.RUNTIME).debug(msg + addrSearchPaths);
	    }
	}
	catch (EMFSecurityException e)
	{
	    throw new DeliveryOptionsBuilderException(I18NCode.MSG_CREATE_ERROR, e);
	}
	catch (SDKClientException e)
	{
	    throw new DeliveryOptionsBuilderException(I18NCode.MSG_CREATE_ERROR, e);
	}
    }

    /**
     * Never returns normally. For example, a null option produces "Expected type was
     * [...DeliveryOptionMemoPart] but actual type was [null]", wrapped in an IllegalStateException
     * that becomes the cause of the thrown exception.
     */
    private String throwIncorrectOptionTypeError(Class expected, Object actual) throws DeliveryOptionsBuilderException
    {
	String expectedClass = expected.getName();

	String actualClass = actual == null ? "null" : actual.getClass().getName();
	String msg = " Expected type was [" + expectedClass + "] but actual type was [" + actualClass + "]";
	throw new DeliveryOptionsBuilderException(I18NCode.MSG_CREATE_ERROR, new IllegalStateException(msg));
    }

    /**
     * Retrieve attachment
     * 
     * @param header
     * @param option
     * @throws DeliveryOptionsBuilderException
     */
    private void setMessageParts(BiBusHeader header, DeliveryOption option) throws DeliveryOptionsBuilderException
    {
	if (!(option instanceof DeliveryOptionMemoPart))
	{
	    throwIncorrectOptionTypeError(com.norbevia.developer.schemas.bibus._3.DeliveryOptionMemoPart.class, option);
	}

	DeliveryOptionMemoPart memoPartOption = (DeliveryOptionMemoPart) option;
	MemoPart memoPart = memoPartOption.getValue();

	// This first pass fetches every object attachment into the deliverable, appends the link URLs,
	// and sets the memo-string and MIME flags that the later steps depend on.
	retrieveMemoPartsPreProcess(memoPart, header, false);

	// Filling the hashMap
	Map<SearchPathSingleObject, BaseClass> attachmentsMap = new HashMap<SearchPathSingleObject, BaseClass>();

	// Retrieve all objects
	Map<SearchPathSingleObject, QueryRepliesHandler> queryReplies = m_eod.getMemoPartObjectAttachments();
	Set<SearchPathSingleObject> keys = queryReplies.keySet();

		// This builds a map from search path to fetched content. It holds only entries whose
		// content could be found as an Output or DocumentContent, so the MHT detection below can
		// look each part up by its search path.
		for (Iterator<SearchPathSingleObject> itr = keys.iterator(); itr.hasNext();)
		{
			SearchPathSingleObject key = itr.next();
			QueryRepliesHandler replyHandler = queryReplies.get(key);
			BaseClass bc = getAttachmentContent(replyHandler);
			if (bc != null)
			{
				attachmentsMap.put(key, bc);
			}
    }

	// Parse all the message parts and find a main MHT attachment
	MemoPartObject attachmentPart = getFirstMHTAttachment(memoPart, attachmentsMap, m_eod.getIsMemoPartStringEmpty());

	// The strategy receives the whole tree, the chosen MHT part (possibly null), the fetched
	// contents and the MIME attachments collected so far. Any rejection it makes surfaces as an
	// exception from here.
	AttachmentCheckStrategy attachmentStrategy = getAttachmentCheckStrategy();
	attachmentStrategy.checkAllAttachments(memoPart, attachmentPart, attachmentsMap, m_eod.getMemoPartMIMEAttachments());

	// If the referenced aachment are MHT and flag is set, unpackage it
	boolean unpackage_attachment = true;

	// The part is inline either because the request said so, or because getFirstMHTAttachment
	// marked it inline when the body text was empty. In that case the MHT is unpacked into a memo
	// part, and the deliverable keeps it under the part's search path.
	if (attachmentPart != null && SmtpContentDispositionEnum.inline.equals(attachmentPart.getContentDisposition()))
	{
	    try
	    {
		SearchPathSingleObject searchPath = attachmentPart.getSearchPath();

		QueryRepliesHandler replies = m_eod.getMemoPartObjectAttachments(searchPath);

		if (unpackage_attachment)
		{
		    IAttachmentsProcessor processor = AttachmentsProcessorFactory.getInstance();

		    MemoPart mhtMemoPart = processor.unPackMHT(replies);

		    if (mhtMemoPart != null)
		    {
			m_eod.setInlineMemoPartObject(searchPath, mhtMemoPart);
		    }
		}
	    }
	    catch (MimeMessageBuilderException e)
	    {
		throw new DeliveryOptionsBuilderException(e.getI18NCode(), e.getParams(), e);
	    }
	}

	// Now fix message parts, if we have no links and the memo part string is empty

	boolean weHaveLinks = m_eod.getHtmlURL().length() > 0 || m_eod.getTextURL().length() > 0;

	// The rebuild only happens when no link part added a URL and the body text is empty. The
	// unpacked MHT then becomes the message body, and the original object part is removed from the
	// tree.
	if (!weHaveLinks)
	{
	    if (m_eod.getIsMemoPartStringEmpty())
	    {
		memoPart = rebuildMemoParts(memoPart);
	    }

	}

	// The option is updated in place, so whatever reads these options afterwards sees the rebuilt
	// tree, or the tree changed by the first pass.
	memoPartOption.setValue(memoPart);
    }

    /**
     * This is a depth-first search that stops at the first object part whose fetched content has
     * an MHT format. Composite parts are searched in order. As a side effect, the match is marked
     * inline when willBeInline is true. A part with no entry in the map gives null content, and
     * null content never matches.
     */
    private MemoPartObject getFirstMHTAttachment(MemoPart memoPart, Map attachmentReplies, boolean willBeInline)
    {
	MemoPartObject found = null;
	if (memoPart instanceof MemoPartObject)
	{
	    SearchPathSingleObject searchPath = ((MemoPartObject) memoPart).getSearchPath();
	    BaseClass bc = (BaseClass) attachmentReplies.get(searchPath);
	    if (isFormatMHT(bc))
	    {
		MemoPartObject mpobj = (MemoPartObject) memoPart;
		if (willBeInline)
		{
		    mpobj.setContentDisposition(SmtpContentDispositionEnum.inline);
		}
		found = mpobj;
	    }
	}
	else if (memoPart instanceof MemoPartComposite)
	{
	    MemoPartComposite memoPartComposite = (MemoPartComposite) memoPart;
	    MemoPart[] compositeParts = memoPartComposite.getParts();
	    for (int i = 0; i < compositeParts.length && found == null; i++)
	    {
		MemoPart partI = compositeParts[i];
		found = getFirstMHTAttachment(partI, attachmentReplies, willBeInline);
	    }
	}
	return found;
    }

    /**
     * Only Output and DocumentContent carry a format. Any other type, or null, counts as not MHT.
     */
    private boolean isFormatMHT(BaseClass bc)
    {
	boolean result = false;
	IAttachmentsProcessor processor = AttachmentsProcessorFactory.getInstance();
	if (bc instanceof Output)
	{
	    result = processor.isMHT(((Output) bc).getFormat());
	}
	else if (bc instanceof DocumentContent)
	{
	    result = processor.isMHT(((DocumentContent) bc).getFormat());
	}
	return result;
    }

    /**
     * The reply's base object is used if it is itself content. Otherwise the regular output is
     * used, and the event output only when the regular output is null. The result can still be
     * null, and the caller then leaves that attachment out of the map.
     */
    private BaseClass getAttachmentContent(QueryRepliesHandler replyHandler)
    {
        BaseClass bc = replyHandler.getBase();
        if(!(bc instanceof Output) && !(bc instanceof DocumentContent))
        {
            bc = ((replyHandler.getOutput() != null) ? replyHandler.getOutput() : replyHandler.getEventOutput());
        }
        return bc;
    }

    /**
     * Returns a copy of the tree in which the inline MHT object part is removed (returned as null)
     * and an inline MIME attachment is swapped for the unpacked MHT part, if one is stored. Links,
     * strings and other object parts are kept as they are. Any part type that no branch handles
     * also becomes null and is dropped by the parent composite.
     */
    private MemoPart rebuildMemoParts(MemoPart memoPart) throws DeliveryOptionsBuilderException
    {
	MemoPart newMemo = null;
	// Links are tested before plain object parts, so a links part is kept even if it would also
	// match the MemoPartObject branch.
	if (memoPart instanceof MemoPartObjectLinks)
	{
	    newMemo = memoPart;
	}
	else if (memoPart instanceof MemoPartObject)
	{
	    String memoObjectPath = ((MemoPartObject) memoPart).getSearchPath().get_value();
	    String searchPath = m_eod.getInlineMemoPartObjectPath();
	    // An empty branch means the inline MHT object is dropped: newMemo stays null, and the
	    // enclosing composite skips it.
	    if (searchPath != null && searchPath.equals(memoObjectPath))
	    {
	    }
	    else
	    {
		newMemo = memoPart;
	    }
	}
	else if (memoPart instanceof MemoPartString)
	{
	    newMemo = memoPart;
	}
	else if (memoPart instanceof MemoPartMIMEAttachment)
	{
	    SmtpContentDispositionEnum contentEnum = memoPart.getContentDisposition();
	    if (contentEnum != null && (contentEnum.equals(SmtpContentDispositionEnum.inline)))
	    {
		if (m_eod.getInlineMemoPartObject() != null)
		{
		    memoPart = m_eod.getInlineMemoPartObject();
		}
	    }
	    newMemo = memoPart;
	}
	else if (memoPart instanceof MemoPartComposite)
	{
	    List memoList = new ArrayList();
	    MemoPartComposite memoPartComposite = (MemoPartComposite) memoPart;
	    MemoPart[] compositeParts = memoPartComposite.getParts();
	    for (int i = 0; i < compositeParts.length; i++)
	    {
		MemoPart memo = rebuildMemoParts(compositeParts[i]);

		if (memo != null)
		{
		    memoList.add(memo);
		}
	    }

	    // A new composite is built instead of changing the old one. It keeps the disposition, type
	    // and name, and holds only the children that were not dropped. A composite whose children
	    // were all dropped is still returned, with no parts.
	    MemoPartComposite mpc = new MemoPartComposite();
	    mpc.setContentDisposition(memoPartComposite.getContentDisposition());
	    mpc.setContentType(memoPartComposite.getContentType());
	    mpc.setName(memoPartComposite.getName());
	    mpc.setParts((MemoPart[]) memoList.toArray(new MemoPart[0]));
	    newMemo = mpc;
	}
	return newMemo;
    }
    
    /**
     * Retrieve all attachments and processing url links
     * 
     * @param memoPart
     * @param header
     * @throws DeliveryOptionsBuilderException
     */
    private MemoPart[] retrieveMemoPartsPreProcess(MemoPart memoPart, BiBusHeader header, boolean isRelated)
	    throws DeliveryOptionsBuilderException
    {

	MemoPart[] parts = { memoPart };
	if (memoPart instanceof MemoPartObjectLinks)
	{
	    MemoPartObjectLinks mpol = (MemoPartObjectLinks) memoPart;
	    retrieveMemoPartObjectLinks(mpol);
	}
	else if (memoPart instanceof MemoPartObject)
	{
	    MemoPartObject mpo = (MemoPartObject) memoPart;
	    retrieveMemoPartObjectAttachments(mpo);
	}
	else if (memoPart instanceof MemoPartString)
	{
	    // Each string part updates the empty flag, so with several string parts the last one
	    // visited decides it. Null or zero-length text counts as empty.
	    m_eod.setHasMemoPartString();
        MemoPartString mps = (MemoPartString) memoPart;
        boolean hascontent = (null != mps && null != mps.getText() && mps.getText().length() > 0) ? true : false;
	    m_eod.setIsMemoPartStringEmpty(!hascontent);
	}
	else if (memoPart instanceof MemoPartMIMEAttachment)
	{
	    MemoPartMIMEAttachment mpma = (MemoPartMIMEAttachment) memoPart;
	    // Children of a related composite skip both the single check and the registration here.
	    // They are checked as a group, and registered, after the composite's children are all
	    // processed.
	    if (!isRelated)
	    {
		getAttachmentCheckStrategy().checkAttachment(mpma);
	    }
	    SmtpContentDispositionEnum contentEnum = memoPart.getContentDisposition();
	    if (contentEnum != null && contentEnum.equals(SmtpContentDispositionEnum.inline))
	    {
		// Only an inline disposition sets this flag. Attachments with any other disposition are
		// registered without it.
		m_eod.setHasMemoPartMIMEAttachment();
	    }

	    if (!isRelated)
	    {
		m_eod.addMemoPartMIMEAttachment((MemoPartMIMEAttachment) memoPart);
	    }

	    parts = new MemoPart[] { memoPart };
	}
	else if (memoPart instanceof MemoPartComposite)
	{
	    MemoPartComposite memoPartComposite = (MemoPartComposite) memoPart;
	    MemoPart[] compositeParts = memoPartComposite.getParts();
	    // Check if type is "related" and match
	    boolean isCompRelated = false;
	    SmtpContentTypeEnum contentType = memoPartComposite.getContentType();
	    // Only this composite's own content type decides isCompRelated. A nested composite
	    // determines the flag for its own children from its own type.
	    if (contentType != null && contentType.equals(SmtpContentTypeEnum.related))
	    {
		isCompRelated = true;
	    }

	    ArrayList<MemoPart> newCompositeParts = new ArrayList<MemoPart>();
	    for (int i = 0; i < compositeParts.length; i++)
	    {
		MemoPart partI = compositeParts[i];
		MemoPart[] retrievedMemoParts = retrieveMemoPartsPreProcess(partI, header, isCompRelated);
		newCompositeParts.addAll(Arrays.asList(retrievedMemoParts));
	    }
	    // When this is originally a related type, check for proper attachment occurrance
	    if (isCompRelated)
	    {
		String filename = memoPartComposite.getName();
		SmtpContentDispositionEnum contentDisposition = memoPartComposite.getContentDisposition();
		boolean inLine = contentDisposition != null && contentDisposition.equals(SmtpContentDispositionEnum.inline);
		if (inLine && filename == null)
		{
		    // An inline related part with no name gets the encoded subject plus ".mht". For
		    // example, a subject of "Sales" that the encoder leaves unchanged gives "Sales.mht".
		    filename = m_MimeTextEncoder.encodeMimeText(subject) + ".mht";
		}

		// The strategy may merge the related children into a single MIME attachment, or return
		// null to keep them as they are.
		MemoPartMIMEAttachment mpma = getAttachmentCheckStrategy().checkRelatedAttachments(newCompositeParts, filename, inLine);
		if (mpma != null)
		{
		    // A non-inline or zipped result replaces the whole composite in the parent. An inline
		    // non-zip result instead stays as the composite's only child, relabelled as UTF-8
		    // HTML.
		    if (!inLine || "application/x-zip-compressed".equals(mpma.getDataType()))
		    {
			parts = new MemoPart[] { mpma };
		    }
		    else
		        mpma.setDataType("text/html; charset=utf-8");

		    // In both cases the composite's children become just the merged attachment, and only
		    // that attachment is registered.
		    newCompositeParts.clear();
		    newCompositeParts.add(mpma);

		    m_eod.addMemoPartMIMEAttachment(mpma);
		}
		else
		{
		    // No merge took place, so the MIME attachments that were held back because they were
		    // related are registered now, in order.
		    for (Iterator itr = newCompositeParts.iterator(); itr.hasNext();)
		    {
			Object mPart = itr.next();
			if (mPart instanceof MemoPartMIMEAttachment)
			{
			    m_eod.addMemoPartMIMEAttachment((MemoPartMIMEAttachment) mPart);
			}
		    }
		}
	    }
	    if (!(memoPart instanceof MemoPartMIMEAttachment))
		memoPartComposite.setParts(newCompositeParts.toArray(new MemoPart[0]));
	}
	else if (memoPart instanceof MemoPartAgentObject)
	{
	    MemoPartAgentObject memoPartAgentObject = (MemoPartAgentObject) memoPart;
	    BaseClass[] selectedOutputs = selectOutputs(memoPartAgentObject, header);
	    // When no outputs are selected, for example because an unresolved ?param? search path gave
	    // none, the agent part falls back to a plain object part with the same name, path and
	    // disposition.
	    if (selectedOutputs.length == 0)
	    {
		MemoPartObject memoPartObject = new MemoPartObject();
		memoPartObject.setName(memoPartAgentObject.getName());
		memoPartObject.setSearchPath(memoPartAgentObject.getSearchPath());
		memoPartObject.setContentDisposition(memoPartAgentObject.getContentDisposition());
		retrieveMemoPartObjectAttachments(memoPartObject);
		parts = new MemoPart[] { memoPartObject };
	    }
	    else
	    {
		MemoPart[] convertedMemoParts = new MemoPart[selectedOutputs.length];
		for (int i = 0; i < selectedOutputs.length; i++)
		{
		    Output output = (Output) selectedOutputs[i];
		    MemoPartObject memoPartObject = new MemoPartObject();
		    convertedMemoParts[i] = memoPartObject;
		    if (output.getBurstKey() != null && output.getBurstKey().getValue() != null)
		    {
			String memoPartAgentObjectName = memoPartAgentObject.getName();
			// The burst key goes before the last dot. For example, "report.pdf" with the key
			// "East" becomes "report_East.pdf", and "report" becomes "report_East". A name
			// starting with a dot, such as ".pdf", becomes "_East.pdf".
			int fileExtensionPosition = memoPartAgentObjectName.lastIndexOf('.');
			if (fileExtensionPosition > -1)
			{
			    String leftSubString = memoPartAgentObjectName.substring(0, fileExtensionPosition);
			    String rightSubString = memoPartAgentObjectName.substring(fileExtensionPosition, memoPartAgentObjectName
				    .length());
			    memoPartAgentObjectName = leftSubString + '_' + output.getBurstKey().getValue() + rightSubString;
			}
			else
			{
			    memoPartAgentObjectName = memoPartAgentObjectName + '_' + output.getBurstKey().getValue();
			}
			memoPartObject.setName(memoPartAgentObjectName);
		    }
		    else
		    {
			memoPartObject.setName(memoPartAgentObject.getName());
		    }

		    SearchPathSingleObject searchPathSingleObject = new SearchPathSingleObject();
		    // Each converted part points straight at its output through a storeID search path
		    // built from the output's store id.
		    searchPathSingleObject.set_value("storeID(\"" + output.getStoreID().getValue() + "\")");
		    memoPartObject.setSearchPath(searchPathSingleObject);
		    memoPartObject.setContentDisposition(memoPartAgentObject.getContentDisposition());
		    retrieveMemoPartObjectAttachments(memoPartObject);
		}
		parts = convertedMemoParts;
	    }
	}
	return parts;
    }

    /**
     * Retrieve and process attachment
     * 
     * @param mpo
     * @throws DeliveryOptionsBuilderException
     */
    private void retrieveMemoPartObjectAttachments(MemoPartObject mpo) throws DeliveryOptionsBuilderException
    {
	try
	{
	    mpo.setName(expandParameter(mpo.getName()));
	    mpo.getSearchPath().set_value(expandParameter(mpo.getSearchPath().get_value()));
	    IAttachmentsProcessor processor = AttachmentsProcessorFactory.getInstance();
	    processor.retrieveAttachment(mpo, m_eod);
	}
	catch (MimeMessageBuilderException e)
	{
	    throw new DeliveryOptionsBuilderException(e.getI18NCode(), e.getParams(), e);
	}
    }

    private void retrieveMemoPartObjectLinks(MemoPartObjectLinks mpol) throws DeliveryOptionsBuilderException
    {
	try
	{
	    ILinksProcessor processor = LinksProcessorFactory.getInstance();
	    ProcessedLinks processed = processor.processLinks(mpol, m_emailEncoding, m_eod, m_MimeTextEncoder);
	      // The URLs are appended rather than replaced, so several links parts add up.
	      // setMessageParts later tests the total length to decide whether the message has links.
	      m_eod.getHtmlURL().append(processed.getHtmlUrl());
	      m_eod.getTextURL().append(processed.getTextUrl());
	}
	catch (MimeMessageBuilderException e)
	{
	    throw new DeliveryOptionsBuilderException(e.getI18NCode(), e.getParams(), e);
	}
    }

    /**
     * Expand parameter named by a current parameter name
     * 
     * @param value
     * @return the expanded value, or null if a referenced parameter cannot be resolved
     */
    private String expandParameter(String value)
    {

	if (value != null && value.length() > 2)
	{
	    // Find references the form ?param?
	    if (value.charAt(0) == '?' && value.charAt(value.length() - 1) == '?')
	    {
		String name = value.substring(1, value.length() - 1);

		ParameterValue param = ObjectModelUtil.findParameter(m_eod.getParameterValue(), name);
		if (param != null && param.getValue() != null && param.getValue().length == 1)
		{
		    ParmValueItem parmValue = param.getValue()[0];
		    if (parmValue != null)
		    {
			if (parmValue instanceof SimpleParmValueItem)
			{
			    value = ((SimpleParmValueItem) parmValue).getUse();
			}
		    }
		}
		else
		{
		    // Make this fail.
		    value = null;
		}
	    }
	}

	return value;
    }

    /**
     * The notification list's addresses are always added as BCC. An option whose value is null
     * adds nothing. A handler failure is logged to the audit category together with the search
     * path, and is then rethrown wrapped.
     */
    private void setNotificationListAddresses(BiBusHeader header, DeliveryOption option) throws DeliveryOptionsBuilderException
    {
	if (option instanceof DeliveryOptionSearchPathSingleObject)
	{
	    SearchPathSingleObject spso = ((DeliveryOptionSearchPathSingleObject) option).getValue();
	    if (spso != null)
	    {
		try
		{
		    DeliveryServiceHandler handler = new DeliveryServiceHandler(header);
		    NotificationList notifList = new NotificationList(handler.getNotificationObject(spso));
		    List addresses = notifList.getAddresses(new JobBiBusHeaders(header));
		    m_eod.addAddresses(Message.RecipientType.BCC, addresses);
		}
		catch (DeliveryServiceHandlerException ex)
		{
		    SDSLogger.getLogger(DLSCategory.AUDIT).log(SDSLevel.ERROR, ex);
		    SDSLogger.getLogger(DLSCategory.AUDIT).debug(
			    "[DeliveryServiceHandlerException] Error retrieving notification recipients for object at :"
				    + spso.get_value());
		    throw new DeliveryOptionsBuilderException(I18NCode.MSG_CREATE_ERROR, ex);
		}

	    }
	}
	else
	{
	    throwIncorrectOptionTypeError(com.norbevia.developer.schemas.bibus._3.DeliveryOptionSearchPathSingleObject.class, option);
	}
    }

    /**
     * Return the first recipient in the recipient list if and only if there is a consistent single recipient.
     * 
     * @param emailRecipientConsistency
     *            property indicating if a single recipient can be located in any recipient list (to, cc, bcc) and used to lookup a security context
     *            for burst outputs.
     * @return first recipient but only if it's the only one
     */
    private Object getSingleRecipientCandidate(boolean emailRecipientConsistency)
    {
	Object obj = null;
	if (m_toAddresses.size() == 1)
	{
	    obj = m_toAddresses.get(0);
	}
	else if (emailRecipientConsistency)
	{
	    if (m_ccAddresses.size() == 1 && m_toAddresses.size() == 0 && m_bccAddresses.size() == 0)
	    {
		obj = m_ccAddresses.get(0);
	    }
	    else if (m_bccAddresses.size() == 1 && m_toAddresses.size() == 0 && m_ccAddresses.size() == 0)
	    {
		obj = m_bccAddresses.get(0);
	    }
	}

	return obj;
    }

    /**
     * Picks the outputs an agent part should attach. An unresolved search path gives an empty
     * array. For burst outputs, when burst security is respected (the default), a single recipient
     * narrows the choice: an SMTP address becomes a filter on the outputs' recipient emails, and a
     * search-path recipient causes the outputs to be read while logged on as that account.
     */
    private BaseClass[] selectOutputs(MemoPartAgentObject memoPartAgentObject, BiBusHeader header) throws DeliveryOptionsBuilderException
    {
	BiBusHeader headerToUse = header;
	String searchPathValue = expandParameter(memoPartAgentObject.getSearchPath().get_value());
	if (searchPathValue == null)
	{
	    return new BaseClass[0];
	}
	// This cached lookup is only used to check whether every output is burst. The outputs actually
	// matched are fetched again below.
	BaseClass[] outputs = m_outputCache.get(searchPathValue, header);
	boolean burstOutputs = isBurstOutputs(outputs);
	String formatHint = memoPartAgentObject.getFormat();
	String localeHint = memoPartAgentObject.getLocale();
	String recipientHint = null;
	String accountFact = null;
	boolean respectBurstSecurity = CRNProperties.getInstance().getBoolAdvancedPropertyValue("dls.respect.burst.security", true);
	if (respectBurstSecurity && burstOutputs)
	{
	    boolean emailRecipientConsistency = CRNProperties.getInstance().getBoolAdvancedPropertyValue("dls.burst.recipient.consistency",
		    false);
	    // If there is a single recipient and it is found in the recipients of a burst output then we can use it to specify the security context
	    Object obj = getSingleRecipientCandidate(emailRecipientConsistency);
	    if (obj != null)
	    {
		if (obj instanceof AddressSMTP)
		{
		    recipientHint = ((AddressSMTP) obj).get_value();
		}
		else if (obj instanceof SearchPathMultipleObject)
		{
		    accountFact = ((SearchPathMultipleObject) obj).get_value();
		}
	    }
	}
	
	boolean useCache = true;
	if(accountFact != null) 
	{
	    // The logon runs on a deep copy of the header with logonAs pointing at the account's
	    // credential, so the caller's header is never changed. The cache is bypassed because what
	    // can be read depends on this account.
	    String credentialPath = accountFact + "/credential";
	    BiBusHeader headerCopy = BiBusUtilities.getDeepCopy(header);
	    CAM cam = new CAM();
	    cam.setCAMCredentialPath(credentialPath);
	    cam.setAction("logonAs");
	    headerCopy.setCAM(cam);
	    JobBiBusHeaders newHeaders = new JobBiBusHeaders(headerCopy);
	    try
	    {
		AuthenticatorFactory.getInstance().logon(newHeaders);
	    }
	    catch (EMFSecurityException e)
	    {
		throw new DeliveryOptionsBuilderException(I18NCode.MSG_CREATE_ERROR, e);
	    }
	    catch (SDKClientException e)
	    {
		throw new DeliveryOptionsBuilderException(I18NCode.MSG_CREATE_ERROR, e);
	    }
	    headerToUse = newHeaders.getBiBusHeader();
	    useCache = false;
	}
	BaseClass[] selected = selectOutputs(searchPathValue, formatHint, localeHint, recipientHint, headerToUse, useCache);
	
	// The logoff uses the header returned by the logon, which is the same header the outputs were
	// read with.
	if(accountFact != null) 
	{
	    try
	    {
		AuthenticatorFactory.getInstance().logoff(headerToUse);
	    }
	    catch (EMFSecurityException e)
	    {
		throw new DeliveryOptionsBuilderException(I18NCode.MSG_CREATE_ERROR, e);
	    }
	}
	
	return selected;
    }

    /**
     * A cache lookup with the given header, or a direct fetch outside the cache when useCache is
     * false. The result is then filtered by the hints.
     */
    private BaseClass[] selectOutputs(String searchPath, String formatHint, String localeHint, String recipientEmailHint, BiBusHeader header,
	    boolean useCache) throws DeliveryOptionsBuilderException
    {
	BaseClass[] outputs = null;
	if (useCache)
	{
	    outputs = m_outputCache.get(searchPath, header);
	}
	else
	{
	    outputs = m_outputCache.getOutputs(searchPath, header, false);
	}
	return matchOutputs(outputs, formatHint, localeHint, recipientEmailHint);
    }

    /**
     * True only when there is at least one output and every output has a burst key with a value.
     * Null or empty input gives false. Every element is cast to Output.
     */
    private boolean isBurstOutputs(BaseClass[] outputs)
    {
	boolean burst = false;
	if (outputs != null && outputs.length > 0)
	{
	    burst = true;
	    for (int i = 0; i < outputs.length && burst; i++)
	    {
		Output output = (Output) outputs[i];
		if (output.getBurstKey() == null || output.getBurstKey().getValue() == null)
		{
		    burst = false;
		}
	    }
	}
	return burst;
    }

    /**
     * An output matches when it passes every hint given. A null or empty hint matches everything.
     * Before matching, an output whose data type contains message/rfc822 (in any case) and whose
     * format is XHTML has its format set to MHT on the object itself, so a hint of "MHT" then
     * selects it.
     */
    private BaseClass[] matchOutputs(BaseClass[] outputs, String formatHint, String localeHint, String recipientEmailHint)
    {
	ArrayList matched = new ArrayList();

	Output output = null;
	if (outputs != null)
	{
	    for (int i = 0; i < outputs.length; i++)
	    {
		output = (Output) outputs[i];

		if (output.getDataType() != null)
		{
		    if (output.getDataType().getValue() != null)
		    {
			if (output.getDataType().getValue().toLowerCase().contains("message/rfc822".toLowerCase()))
			{
			    if (output.getFormat().getValue().equals("XHTML"))
				output.getFormat().setValue("MHT");
			}
		    }
		}
		boolean formatMatches = (formatHint != null && formatHint.length() > 0 ? output.getFormat().getValue().equals(formatHint) : true);
		boolean localeMatches = (localeHint != null && localeHint.length() > 0 ? output.getLocale().getValue().equals(localeHint) : true);
		boolean recipientMatches = (recipientEmailHint != null && recipientEmailHint.length() > 0 ? recipientIncluded(output
			.getRecipientsEMail(), recipientEmailHint) : true);

		if (formatMatches && localeMatches && recipientMatches)
		{
		    matched.add(output);
		}
	    }
	}

	return (BaseClass[]) matched.toArray(new BaseClass[0]);
    }

    /**
     * The casts rely on the option types. The search-path option has already been checked by
     * setAddresses, but the address option is cast without a check. Null options and null or empty
     * arrays add nothing.
     */
    private List mergeRecipients(DeliveryOption cmAddresses, DeliveryOption smtpAddresses)
    {
	List recipients = new ArrayList();

	if (cmAddresses != null)
	{
	    DeliveryOptionSearchPathMultipleObjectArray deliveryOptionSearchPathArray = (DeliveryOptionSearchPathMultipleObjectArray) cmAddresses;

	    SearchPathMultipleObject[] searchPathMultipleObjectArray = deliveryOptionSearchPathArray.getValue();

	    if (searchPathMultipleObjectArray != null && searchPathMultipleObjectArray.length > 0)
	    {
		for (int i = 0; i < searchPathMultipleObjectArray.length; i++)
		{
		    SearchPathMultipleObject searchPathMultipleObject = searchPathMultipleObjectArray[i];
		    recipients.add(searchPathMultipleObject);
		}
	    }
	}

	if (smtpAddresses != null)
	{
	    DeliveryOptionAddressSMTPArray deliveryOptionAddressSMTPArray = (DeliveryOptionAddressSMTPArray) smtpAddresses;

	    AddressSMTP[] addressSMTPArray = deliveryOptionAddressSMTPArray.getValue();

	    if (addressSMTPArray != null && addressSMTPArray.length > 0)
	    {
		for (int i = 0; i < addressSMTPArray.length; i++)
		{
		    AddressSMTP addressSMTP = addressSMTPArray[i];
		    recipients.add(addressSMTP);
		}
	    }
	}

	return recipients;
    }

    private boolean recipientIncluded(StringArrayProp stringArrayProp, String address)
    {
	boolean included = false;

	if (stringArrayProp != null && address != null && address.trim().length() > 0)
	{
	    String[] stringArray = stringArrayProp.getValue();

	    if (stringArray != null && stringArray.length > 0)
	    {
		for (int i = 0; i < stringArray.length; i++)
		{
		    if (stringArray[i] != null && stringArray[i].trim().length() > 0)
		    {
			if (stringArray[i].trim().equals(address.trim()))
			{
			    included = true;
			    break;
			}
		    }
				}
			}
		}

		return included;
	}
}
