package com.norbevia.dls;

import com.norbevia.developer.schemas.bibus._3.Account;
import com.norbevia.developer.schemas.bibus._3.AddressSMTPProp;
import com.norbevia.developer.schemas.bibus._3.BaseAgentDefinition;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseClassArrayProp;
import com.norbevia.developer.schemas.bibus._3.BaseReport;
import com.norbevia.developer.schemas.bibus._3.Nil;
import com.norbevia.developer.schemas.bibus._3.Pinboard;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.QueryReply;
import com.norbevia.developer.schemas.bibus._3.QueryRequest;
import com.norbevia.developer.schemas.bibus._3.StringProp;
import com.norbevia.dls.api.DeliveryServiceHandlerException;
import com.norbevia.dls.i18n.DlsI18NCode;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.ObjectModelUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the notification list and other notification-related information for an agent, report or pinboard
 */
public class NotificationList  {


    /**
     * Only one of these three is set, which records what kind of object is wrapped.
     */
    private com.norbevia.developer.schemas.bibus._3.BaseAgentDefinition _agent = null;
    private com.norbevia.developer.schemas.bibus._3.BaseReport _report = null;
    private com.norbevia.developer.schemas.bibus._3.Pinboard _pinboard = null;

    
    /**
     * Initializes the NotificationList from the given object, which must be an agent definition,
     * a report or a pinboard.
     * 
     * @param baseObject the object whose notification list is wrapped
     */
    
    public NotificationList( BaseClass baseObject)throws DeliveryServiceHandlerException

    {
        // Only agent definitions, reports and pinboards are accepted; anything else is rejected,
        // with its search path or "" in the message.
        if( baseObject == null)
            throw new DeliveryServiceHandlerException( I18NCode.MSG_OBJECT_IS_NULL);
        if( baseObject instanceof BaseAgentDefinition )
            _agent = (BaseAgentDefinition)baseObject;
        else if( baseObject instanceof BaseReport )
            _report = (BaseReport)baseObject;
        else if( baseObject instanceof Pinboard )
            _pinboard = (Pinboard)baseObject;
        else{
            String path = "";
            if( baseObject.getSearchPath() != null)
                path = baseObject.getSearchPath().getValue();
            throw new DeliveryServiceHandlerException( DlsI18NCode. MSG_DS_INVALID_NOTIFICATION_OBJECT, new String [] { path});
        }
    }



    /**
    * A helper method to get the object for the notification list
    * 
    */
    public BaseClass getBaseClass(){
        // Checks report first, then agent, then pinboard; only one is ever set.
        Object o = null;
        if( null != _report )
            o = _report;
        else if( null != _agent)
            o = _agent;
        else if( null != _pinboard)
            o = _pinboard;
        return (BaseClass)o;
    }
    /**
     * This method will add the given user to the object's notification list.
     * If the user is already included in the Notification list a DeliveryServiceHandlerException is thrown.
     * 
     * <p>The user parameter must be the user's searchPath (e.g.: CAMID("System Administrator"))
     * 
     * <p>If the given parameter is null, a DeliveryServiceHandlerException is thrown.
     * 
     * @param user the search path of the user
     */
    public void add( String user) throws DeliveryServiceHandlerException{
    	
        if( user == null)
            throw new DeliveryServiceHandlerException( I18NCode.MSG_OBJECT_IS_NULL);

        // Adding a search path that is already on the list is rejected, so the list holds no
        // duplicates.
        BaseClass accounts[] = getAccountList();
        if( (accounts != null) && ( accounts.length > 0)){
            // Already exists  ??
            if( locateUserInList( accounts, user) != -1){
                throw new DeliveryServiceHandlerException( DlsI18NCode.MSG_DS_USER_ALREADY_SUBSCRIBED);
            }
        }

        // A new entry is a Nil object that carries only the user's search path.
        Nil account = new Nil();
        StringProp sp = new StringProp();
        sp.setValue( user);
        account.setSearchPath( sp);

        if( accounts == null || accounts.length == 0){
            accounts = new BaseClass[] {account};
        }
        else{

            // The list is copied into a new array one slot longer, and the new user goes at the
            // end; the wrapped object is changed only when setAccountList runs.
            BaseClass newlist[] = new BaseClass[accounts.length+1];

            System.arraycopy( accounts, 0, newlist, 0, accounts.length );
            // Add our new user to the end
            newlist[accounts.length] = account;
            accounts = newlist;
        }
        // update the object
        setAccountList( accounts);
    }

    /**
     * This method will remove the given user from the object's notification list.
     * 
     * It will throw a DeliveryServiceHandlerException if the user is not on the notification list.
     * 
     * The user parameter must be the user's search path (e.g.: CAMID("System Administrator"))
     * 
     * If the user ID is not set, a DeliveryServiceHandlerException is thrown.
     * 
     * @param user The name of the user to remove from the notification list.
     */
    public void remove(String user) throws DeliveryServiceHandlerException{
    	
        if( user == null)
            throw new DeliveryServiceHandlerException( I18NCode.MSG_OBJECT_IS_NULL);

        BaseClass accounts[] = getAccountList();    

        if( (accounts == null) || (accounts.length == 0))
            throw new DeliveryServiceHandlerException( DlsI18NCode.MSG_DS_USER_NOT_SUBSCRIBED);

        // Only the first match is removed; add() keeps the list free of duplicates.
        int pos = locateUserInList( accounts, user);

        if( pos == -1)            
            throw new DeliveryServiceHandlerException( DlsI18NCode.MSG_DS_USER_NOT_SUBSCRIBED);
           
        // Copies every entry except the one at pos, so the order of the rest is kept.
        BaseClass newlist[] = new BaseClass[accounts.length-1];

        int np = 0;
        for( int i = 0; i != accounts.length; i++){
            if( i != pos)
                newlist[np++] = accounts[i];
        }
        accounts = newlist;

        setAccountList( accounts);
    }
    
    /**
     * This method will remove ALL of the user(s) from the object's notification list.
     */
    public void removeAll() {
        // Stores an empty array rather than null, so later reads see an empty list.
        BaseClass[] newlist = new BaseClass[0];
        setAccountList(newlist);
    }

    
    /**
     * This method will determine if the given user ID is contained in the notification list stored locally  
     * This method returns true if the specified user ID is in the notification list.
     * This method returns false if the given user ID is not found in the list.
     * 
     * The user parameter must be the user's search path (e.g.: CAMID("System Administrator"))
     * 
     * If user parameter is null, a DeliveryServiceHandlerException is thrown
     * 
     * @param user The search path of the user
     * @return boolean value stating whether the user is found on the list
     */
    public boolean contains(String user)throws DeliveryServiceHandlerException{
    	
        if( user == null)
            throw new DeliveryServiceHandlerException( I18NCode.MSG_OBJECT_IS_NULL);

        BaseClass accounts[] = getAccountList();
        if( accounts == null || accounts.length == 0)
            return false;
        
        // Reads the list from the wrapped object a second time instead of using accounts.
        int pos = locateUserInList(getAccountList(), user);
        return (pos != -1);
    }


    /**
     * This method will return a list of users as Strings
     * 
     * @return a List of the search paths of all of the users on the Notification List.  Returns an empty list if no users exist.
    */
    public List<String> getAllUsers()throws DeliveryServiceHandlerException {
        
        BaseClass accounts[] = getAccountList();
        List<String> results = new ArrayList<String>();
        if( accounts == null || accounts.length <= 0)
            return results;
        
        for( int i = 0; i != accounts.length; i++){
            // Assumes every entry has a search path; an entry without one throws
            // NullPointerException.
            results.add( accounts[i].getSearchPath().getValue() );
        }
        
        return results;
    }

  

    /**
     * This method will determine if notifications are enabled for the object.
     *
     *@return true if notifications are enabled, false otherwise
    */
    public boolean isEnabled(){
        // Pinboards always count as enabled; agents and reports use their allowNotification flag.
        return  ( _agent != null) ? ObjectModelUtil.getBoolean( _agent.getAllowNotification()) :
           ( _report != null) ? ObjectModelUtil.getBoolean( _report.getAllowNotification()) :
                (_pinboard !=null ) ? true :false ;
     
    }    
    
    /**
     * Returns the distinct e-mail addresses of the accounts on the list, in reply order. Each
     * account's notification e-mail is preferred over its default e-mail.
     */
    public List getAddresses(JobBiBusHeaders headers) throws DeliveryServiceHandlerException{
    
        List addresses = new ArrayList();
        BaseClass[] accounts = getAccountList();
        // A null list gives an empty result with no content manager call; an empty array still
        // sends a query with no requests.
        if ( null == accounts )
            return addresses;
               
        //query the CM for the e-mail addresses of the accounts
    	ContentManagerServiceClientPort cm = null;

        try {
            //with a single call retrieve notification address
            List<QueryRequest> requests = new ArrayList<QueryRequest>(accounts.length);
            // One request per account, all sharing the same options and property set, sent in a
            // single queryMultiple call.
            PropEnum properties[] = new PropEnum[] {PropEnum.notificationEMail, PropEnum.email};
            QueryOptions options = new QueryOptions(); 
            for( int i = 0; i < accounts.length; i++)
            {
                QueryRequest request = new QueryRequest();
                request.setOptions( options);
                request.setProperties( properties);
                request.setSearch( accounts[i].getSearchPath().getValue());
                requests.add(request);
            }
            cm = Client.instance().getContentManagerServiceClient(headers); 
            // Must come before queryMultiple so that call is the one signed.
            cm.signNextRequest( "DLS");
            QueryReply [] replies = cm.queryMultiple( requests.toArray( new QueryRequest[ requests.size()])); 
            
            
            //for each reply use the notification e-mail, falling back to the default e-mail
            for( int i = 0; ( null != replies) && ( i < replies.length); i++)
            {
                // email is not reset for each result, so a later account with no address reuses
                // the previous one; the contains check stops it being added twice.
                String email = null;
                BaseClass[] baseClasses = replies[i].getQueryResult();
                
                for(int j = 0; j < baseClasses.length; j++ )
                {
                    AddressSMTPProp emailProp = null;
                    StringProp defaultEmailProp = null;
                    
                    if( baseClasses[j] instanceof Account)
                    {
                        Account account = (Account)baseClasses[j];
                        emailProp = account.getNotificationEMail();
                        defaultEmailProp = account.getEmail();
                        if( null != emailProp && null != emailProp.getValue() && null != emailProp.getValue().get_value())
                            email = emailProp.getValue().get_value();                     
                        else if( null != defaultEmailProp && null != defaultEmailProp.getValue())
                            email = defaultEmailProp.getValue(); 
                        if( null != email && !addresses.contains( email))
                            addresses.add( email);
                    }
                    
                }
            }
        } 
        catch( SDKClientException e) {
            SDSLogger.getLogger( DLSCategory.AUDIT).log( SDSLevel.ERROR, e);
            String path = getBaseClass().getSearchPath().getValue();
            SDSLogger.getLogger( DLSCategory.AUDIT).debug("[SDKClientException] Error retrieving notification email property for recipients on the notification list of object at :" + path);                     
            throw new DeliveryServiceHandlerException( I18NCode.GEN_CM_QUERY_ERROR, new Object [] {path}, e);          
        }
        catch( EMFSecurityException e) {
            SDSLogger.getLogger( DLSCategory.AUDIT).log( SDSLevel.ERROR, e);
            String path = getBaseClass().getSearchPath().getValue();
            SDSLogger.getLogger( DLSCategory.AUDIT).debug("[EMFSecurityException] Error retrieving notification email property for recipients on the notification list of object at :" + path);                     
            // Unlike the SDKClientException case, the cause is not attached here.
            throw new DeliveryServiceHandlerException( I18NCode.GEN_CM_QUERY_ERROR, new Object [] {path});
        }
        finally{
            //release the CM stub
            if( null != cm)
                cm.close();
        }

        return addresses;
    }
    

    
    /**
     *  Retrieve the notification list from the wrapped object
     *  
     *  @return The accounts on the notification list
     */
    
    private BaseClass[] getAccountList() {
       // An object with no notification list gives null.
       BaseClass result[] = null;

       if( _report != null){
           if( null != _report.getNotificationList())
               result = _report.getNotificationList().getValue();
       }
       else if( _pinboard != null){
            if( null != _pinboard.getNotificationList())
                result = _pinboard.getNotificationList().getValue();         
       }
       else if( null != _agent.getNotificationList())
           result = _agent.getNotificationList().getValue();
        return result;
    }
    /**
     *  Sets the notification list on the wrapped object
     * @param accounts
     */
    private void setAccountList( BaseClass[] accounts ) {
       
       // Always replaces the whole notification property on the wrapped object.
       BaseClassArrayProp prop = new BaseClassArrayProp();
       prop.setValue( accounts);
       if( _report != null )
           _report.setNotificationList( prop);
       else if( _agent != null)
           _agent.setNotificationList( prop);
       else if( _pinboard != null)
           _pinboard.setNotificationList( prop);
    }
    /**
     * Trivial search for the user name in the array.
     * @param array
     * @param user
     * @return  index to the entry if found otherwise -1
     */
    private int locateUserInList(BaseClass[] array, String user){

       // Compares search paths exactly and case-sensitively; the first match wins.
       if( array != null){
           for( int i = 0; i != array.length; i++){
               if( array[i].getSearchPath().getValue().equals( user))
                   return i;
           }
       }
       return -1;
    }
    
}
