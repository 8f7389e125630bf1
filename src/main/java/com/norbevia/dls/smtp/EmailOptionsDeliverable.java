package com.norbevia.dls.smtp;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.DeliveryOption;
import com.norbevia.developer.schemas.bibus._3.MemoPart;
import com.norbevia.developer.schemas.bibus._3.MemoPartMIMEAttachment;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.UserAccountUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.mail.Message;
import javax.mail.Session;

public class EmailOptionsDeliverable implements ISMTPDeliverable {

    private BiBusHeader m_header;

    private DeliveryOption[] m_deliveryOptions;

    private Locale m_locale;

    private SearchPathSingleObject m_objectPath;

    private ParameterValue[] m_params;

    private Option[] m_options;

    private Map m_cmEmailAddresses = new HashMap();

    private List<String> m_cmDeviceIds = new ArrayList<String>();
    private String m_cpnsPayload;
    private boolean m_hascpnsPayload;

    private Map<SearchPathSingleObject,QueryRepliesHandler> m_cmMemoPartObjectAttachments = new HashMap<SearchPathSingleObject, QueryRepliesHandler>();

    private MHTHolder m_mthInlineMemoPartObject;

    private StringBuffer m_textURL = new StringBuffer();

    private StringBuffer m_htmlURL = new StringBuffer();

    /**
     * Default constructor.
     */
    public EmailOptionsDeliverable() {
    }

    /**
     * Creates an EmailOptionsDeliverable
     * 
     * @param header
     *          A BiBusHeader
     * @param options
     *          The array of options to be processed.
     */
    public EmailOptionsDeliverable(BiBusHeader header, DeliveryOption[] deliveryOptions,
            Option pushoption, Locale locale, SearchPathSingleObject objectPath,
            ParameterValue[] parameterValue, Option[] options) {
        m_deliveryOptions = deliveryOptions;
        m_header = header;
        m_locale = locale;
        m_objectPath = objectPath;
        m_params = parameterValue;
        m_options = options;
        // Account information is derived from the header here, so getNameSpaceId works without a
        // separate setter call.
        UserAccountUtil uau = new UserAccountUtil(new JobBiBusHeaders(header));
        setUserAccountInfo(uau);
    }

    public void wasSent(boolean wasSent) {
    }

    public DeliveryOption[] getDeliveryOptions() {
        return m_deliveryOptions;
    }

    public BiBusHeader getHeader() {
        return m_header;
    }

    public Locale getLocale() {
        return m_locale;
    }

    public SearchPathSingleObject getObjectPath() {
        return m_objectPath;
    }
    
    public ParameterValue[] getParameterValue(){
        return m_params;
    }
    
    public Option[] getOptions(){
        return m_options;
    }

    /**
     * Marked transient, so the builder is not carried through serialization and is created again
     * on first use afterwards.
     */
    private transient IMimeMessageBuilder m_builder;

    /**
     * The builder is created once per deliverable and reused, so later calls ignore a different
     * session argument. The method is synchronized so two threads cannot each create a builder.
     */
    @Override
    public synchronized IMimeMessageBuilder getMimeMessageBuilder(Session session) {
        if (m_builder == null) {
            m_builder = new DeliveryOptionsToMimeMessageBuilder(session, this);
        }

        return m_builder;
    }

    /**
     * Adds addresses for the given recipient type. Repeated calls for the same type append to the
     * addresses already stored.
     * 
     * @param addressType
     * @param addresses
     */
    public void addAddresses(Message.RecipientType addressType, List addresses) {
        // check to see if addresses aleady exists
        List existingAddresses = (List) m_cmEmailAddresses.get(addressType);

        // if it does, append (not overwite) new addresses
        if (existingAddresses != null) {
            // The list already stored is mutated in place, so the caller's earlier list object
            // also grows.
            existingAddresses.addAll(addresses);
        } else {
            // The caller's list is stored by reference, so later calls for this type append into
            // that same list.
            m_cmEmailAddresses.put(addressType, addresses);
        }
    }

    public List getAddresses(Message.RecipientType addressType) {
        // Returns null when no addresses were ever added for this type.
        return (List) m_cmEmailAddresses.get(addressType);
    }

    public List<String> getDeviceId() {
        return m_cmDeviceIds;
    }

    public void addDeviceIds(List<String> deviceIds) {
        // Replaces the current list rather than appending, despite the name.
        m_cmDeviceIds = deviceIds;
    }

    public String getCPNSPayload(){
        return m_cpnsPayload;
    }

    public void setCPNSPayload(String payloadJSON){
        m_cpnsPayload = payloadJSON;
        // The flag is set even when the payload is null, so hascpnsPayload reports that a setter
        // call happened, not that content exists.
        m_hascpnsPayload = true;
    }

    public boolean hascpnsPayload() {
        return m_hascpnsPayload;
    }


    /**
     * Adds a MemoPartMIMEAttachment.
     * 
     * @param memoPart
     */
    public void addMemoPartMIMEAttachment(MemoPartMIMEAttachment memoPart) {
      m_MemoPartMIMEAttachmentList.add(memoPart);
    }

    public void removeMemoPartMIMEAttachment(MemoPartMIMEAttachment memoPart) {
        m_MemoPartMIMEAttachmentList.remove(memoPart);
      }

    public List<MemoPartMIMEAttachment> getMemoPartMIMEAttachments() {
        return m_MemoPartMIMEAttachmentList;
      }

    /** Adds the handler for the MemoPart Object attachments for the search path. */
    public void addMemoPartObjectAttachments(SearchPathSingleObject searchPath, QueryRepliesHandler replies) {
      m_cmMemoPartObjectAttachments.put(searchPath, replies);
    }

    /** Retrieves the handlers for the MemoPart Object attachments for the search path. */
    public QueryRepliesHandler getMemoPartObjectAttachments(SearchPathSingleObject searchPath) {
      return m_cmMemoPartObjectAttachments.get(searchPath);
    }

    /** Retrieves the Map of MemoPart Object attachments with search path as keys. */
    public Map<SearchPathSingleObject,QueryRepliesHandler> getMemoPartObjectAttachments() {
      return m_cmMemoPartObjectAttachments;
    }

    /** Sets MemoPartObject as MHT for the MemoPart Object inline object with the search path. */
    public void setInlineMemoPartObject(SearchPathSingleObject searchPath, MemoPart memoPart) {
      // Only one inline memo part is kept; a second call replaces the first.
      m_mthInlineMemoPartObject = new MHTHolder(searchPath.get_value(),memoPart);
    }

    /** Retrieves MemoPartObject as MHT for the MemoPart Object inline object. */
    public MemoPart getInlineMemoPartObject() {
      // Returns null until setInlineMemoPartObject has been called.
      return (m_mthInlineMemoPartObject != null) ? m_mthInlineMemoPartObject.getMemoPart() : null;
    }

    /** Retrieves the path for the MemoPart Object inline object. */
    public String getInlineMemoPartObjectPath() {
      return (m_mthInlineMemoPartObject != null) ? m_mthInlineMemoPartObject.getSearchPath() : null;
    }

    /**
     * Holds the search path as a plain string together with its memo part for the single inline
     * object.
     */
    private class MHTHolder implements Serializable {

      private String m_searchPath;

      private MemoPart m_memoPart;

      /**
       * MHTHolder Constructor
       * 
       * @param searchPath
       * @param memoPart
       */
      public MHTHolder(String searchPath, MemoPart memoPart) {
        m_searchPath = searchPath;
        m_memoPart = memoPart;
      }

      /**
       * Retrieves the memopart object
       */
      public MemoPart getMemoPart() {
        return m_memoPart;
      }

      /**
       * Retrieves the searchpath.
       */
      public String getSearchPath() {
        return m_searchPath;
      }
    }

    private boolean m_memoPartString = false;

    private boolean m_emptyBody = false;

    private boolean m_memoPartMIMEAttachment = false;

    private UserAccountUtil m_userAccountUtil;

    /**
     * Declared after its first uses but initialized with the object, so it is never null when
     * accessed.
     */
    private List<MemoPartMIMEAttachment> m_MemoPartMIMEAttachmentList = new ArrayList<MemoPartMIMEAttachment>();

    /** Retrieves the flag indicating if the MemoPartString has content. */
    public boolean getHasMemoPartString() {
      return m_memoPartString;
    }

    /** Sets the flag indicating that the MemoPartString has content. */
    public void setHasMemoPartString() {
      m_memoPartString = true;
    }

    /** Retrieves the flag indicating if the MemoPartString was empty. */
    public boolean getIsMemoPartStringEmpty() {
      return m_emptyBody;
    }

    /** Sets the flag indicating that the MemoPartString was empty. */
    public void setIsMemoPartStringEmpty(boolean isEmpty) {
      // Unlike the other content flags, this one can be set back to false.
      m_emptyBody = isEmpty;
    }

    /** Retrieves the flag indicating if the MemoPartAttachment has content. */
    public boolean getHasMemoPartMIMEAttachment() {
      return m_memoPartMIMEAttachment;
    }

    /** Sets the flag indicating that the MemoPartAttachment has content. */
    public void setHasMemoPartMIMEAttachment() {
      m_memoPartMIMEAttachment = true;
    }

    public StringBuffer getTextURL() {
      return m_textURL;
    }

    public void setTextURL(StringBuffer texturl) {
      m_textURL = texturl;
    }

    public StringBuffer getHtmlURL() {
      return m_htmlURL;
    }

    public void setHtmlURL(StringBuffer htmlurl) {
      m_htmlURL = htmlurl;
    }

  /** Retrieves the user account information */
  public UserAccountUtil getUserAccountInfo() {
    return m_userAccountUtil;
  }

  /** Sets the user account information */
  public void setUserAccountInfo(UserAccountUtil accountInfo) {
    m_userAccountUtil = accountInfo;

  }

  public String getNameSpaceId() {
    // Returns an empty string, not null, when no account information is present.
    String result = "";
    if (m_userAccountUtil != null) {
      result = m_userAccountUtil.getNameSpaceId();
    }
    return result;
  }
}
