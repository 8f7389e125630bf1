package com.norbevia.dls.api;

import com.norbevia.developer.schemas.bibus._3.AnyURIProp;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.MemoPartObjectLinks;
import com.norbevia.developer.schemas.bibus._3.ObjectLink;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryRequest;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.developer.schemas.bibus._3.URL;
import com.norbevia.dls.i18n.DlsI18NCode;
import com.norbevia.jsmcommon.i18n.I18NMessage;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.BiBusUtilities;
import com.norbevia.jsmcommon.util.CafUtilities;

import java.util.ArrayList;

import org.apache.axis.AxisFault;

/**
 * This class will take memo part links and return an I18NMessage array of 
 * problems that might exist with particular links.
 * 
 * Includes anomaly checking for URL links.
 */
public final class MemoValidationResult {

    private MemoPartObjectLinks m_memoLinks;
    private BiBusHeader m_header;    
    
    /**
     * header may be null; it is then taken from the current request on the first link checked and
     * kept for the rest.
     */
    public MemoValidationResult(MemoPartObjectLinks memoLinks, BiBusHeader header) {
        m_memoLinks = memoLinks;
        m_header = header;
    }
    /**
     * Returns I18N error messages for each anomoly that might exist in the links.
     * @return the messages for the invalid links; empty if there are none
     */
    public I18NMessage[] validate() {
        
        // Passed to toArray as a typed seed so the result is an I18NMessage array; null links or
        // no links give an empty array, never null.
        I18NMessage[] result = new I18NMessage[0];
  
        if (m_memoLinks == null) {
            return result;
        }
        ArrayList messages = new ArrayList();
        ObjectLink[] theLinks = m_memoLinks.getLinks();
        if (theLinks != null) {
            I18NMessage oneMessage  = null;
            //Iterate through each link and verify its validity.
            for (int counter = 0; counter < theLinks.length; counter++) {
                //For each invalid link add a 'message'.
                oneMessage = validateOneLink(theLinks[counter]);
                if (oneMessage != null) {
                    messages.add(oneMessage);
                }
            }
            //Convert ArrayList to array.
            result = (I18NMessage[])messages.toArray(result);
        }      
        return result;
    }
    
    private I18NMessage validateOneLink(ObjectLink link) {
        
        I18NMessage result = null;
        
        // Null links or links without a search path produce no message and are treated as valid.
        if ((link != null) && (link.getSearchPath() != null)) {
            SearchPathSingleObject linkPath = link.getSearchPath();
            //Trigger a query to see if the linked object exists.
            PropEnum[] queryProps = {PropEnum.searchPath, PropEnum.uri};
            ContentManagerServiceClientPort cmPort = null;
            try {
                if (m_header == null) {
                    m_header = BiBusUtilities.extractBiBusHeader();
                }
                JobBiBusHeaders headers = new JobBiBusHeaders(m_header);

                cmPort = Client.instance().getContentManagerServiceClient(headers);
                QueryRequest theRequest = new QueryRequest();
                theRequest.setSearch(linkPath.get_value());
                theRequest.setProperties(queryProps);
                // Only searchPath and uri are requested, enough to confirm the object exists and
                // read a URL's target.
                BaseClass reply = cmPort.query(theRequest);
                // A null reply means the path resolved to nothing, reported like an unreachable
                // link.
                if (reply == null) {
                    result = new I18NMessage(DlsI18NCode.MSG_DS_URL_LINK_NOT_AVAILABLE, new Object[]{linkPath.get_value()}, SeverityEnum.error);
                }
                //Link exists -- okay that's all looking good but is the URI 
                //valid?
                else if (reply instanceof URL) {
                    URL url = (URL)reply;
                    AnyURIProp uriProp = url.getUri();
                    
                    //Ensure we have an Uri
                    if(null != uriProp)
                    {
                        String uri = uriProp.getValue();

                        //The URI is NOT valid onbviously we need to report this as an issue.
                        if(!CafUtilities.isValidURL(uri))
                            result = new I18NMessage(DlsI18NCode.MSG_DS_URL_LINK_NOT_VALID, new Object[]{uri}, SeverityEnum.error);    
                    }

                }
            }   catch (AxisFault ex) {
                    // A SOAP fault on query is reported as the link being unavailable, not as a
                    // general error.
                    result = new I18NMessage(DlsI18NCode.MSG_DS_URL_LINK_NOT_AVAILABLE, new Object[]{linkPath.get_value()}, SeverityEnum.error);
            }   catch (EMFSecurityException ex) {
                result = new I18NMessage(DlsI18NCode.MSG_DS_GENERAL_ERROR, new Object[]{ex.getLocalizedMessage()}, SeverityEnum.error);
            }   catch (SDKClientException ex) {
                    result = new I18NMessage(DlsI18NCode.MSG_DS_GENERAL_ERROR, new Object[]{ex.getLocalizedMessage()}, SeverityEnum.error);
            }   finally {
                // The port is closed on every path, including exceptions not caught here.
                if (cmPort != null) {
                     cmPort.close();
                }
            }
        }
        return result;
    }    
}
