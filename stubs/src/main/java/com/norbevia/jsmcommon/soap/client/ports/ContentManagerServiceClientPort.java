/*
 * Stand-in for the framework's content manager SOAP client: each call is answered by the in-memory
 * ContentStore on behalf of the account the port's headers name. signNextRequest marks the next call as the
 * service's own: permission checks are skipped for it and the headers may name no account.
 */
package com.norbevia.jsmcommon.soap.client.ports;

import com.norbevia.developer.schemas.bibus._3.AddOptions;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.DeleteOptions;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.QueryReply;
import com.norbevia.developer.schemas.bibus._3.QueryRequest;
import com.norbevia.developer.schemas.bibus._3.SearchPathMultipleObject;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.Sort;
import com.norbevia.developer.schemas.bibus._3.UpdateOptions;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.ContentStore;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

public class ContentManagerServiceClientPort
{
	private final JobBiBusHeaders m_headers;
	private String m_signature;

	public ContentManagerServiceClientPort(JobBiBusHeaders headers)
	{
		m_headers = headers;
	}

	/** The next call is made as the named service (e.g. "DLS") rather than as the requesting user. */
	public void signNextRequest(String service)
	{
		m_signature = service;
	}

	/** Objects matching the search, holding the asked properties; sort orders are ignored (document order). */
	public BaseClass[] query(String search, PropEnum[] properties, Sort[] sortBy, QueryOptions options)
		throws SDKClientException, EMFSecurityException
	{
		return ContentStore.query(search, properties, options == null ? null : options.getRefProps(), header(), signed());
	}

	public BaseClass[] query(SearchPathMultipleObject search, PropEnum[] properties, Sort[] sortBy, QueryOptions options)
		throws SDKClientException, EMFSecurityException
	{
		return query(search == null ? null : search.get_value(), properties, sortBy, options);
	}

	/** The first object the request finds, or null. */
	public BaseClass query(QueryRequest request) throws SDKClientException, EMFSecurityException
	{
		BaseClass[] found = query(request.getSearch(), request.getProperties(), null, request.getOptions());
		return found.length == 0 ? null : found[0];
	}

	/** One reply per request, in the order of the requests; the signature covers the whole call. */
	public QueryReply[] queryMultiple(QueryRequest[] requests) throws SDKClientException, EMFSecurityException
	{
		boolean signed = signed();
		QueryReply[] replies = new QueryReply[requests == null ? 0 : requests.length];
		for (int i = 0; i < replies.length; i++) {
			QueryOptions options = requests[i].getOptions();
			replies[i] = new QueryReply();
			replies[i].setQueryResult(ContentStore.query(requests[i].getSearch(), requests[i].getProperties(),
				options == null ? null : options.getRefProps(), header(), signed));
		}
		return replies;
	}

	/** Adds the objects below the parent; returns them with searchPath, storeID, defaultName and objectClass. */
	public BaseClass[] add(SearchPathSingleObject parent, BaseClass[] objects, AddOptions options)
		throws SDKClientException, EMFSecurityException
	{
		String action = options == null || options.getUpdateAction() == null ? null : options.getUpdateAction().getValue();
		return ContentStore.add(parent == null ? null : parent.get_value(), objects, action, header(), signed());
	}

	/** Stores the properties set on the objects (found by storeID or searchPath). */
	public void update(BaseClass[] objects, UpdateOptions options) throws SDKClientException, EMFSecurityException
	{
		ContentStore.update(objects, header(), signed());
	}

	/** Deletes the objects (found by storeID or searchPath; missing ones are skipped); returns how many were deleted. */
	public int delete(BaseClass[] objects, DeleteOptions options) throws SDKClientException, EMFSecurityException
	{
		return ContentStore.delete(objects, options != null && options.isRecursive(), header(), signed());
	}

	/** Nothing to release: the store is in memory. */
	public void close()
	{
	}

	private BiBusHeader header()
	{
		return m_headers == null ? null : m_headers.getBiBusHeader();
	}

	private boolean signed()
	{
		boolean signed = m_signature != null;
		m_signature = null;
		return signed;
	}
}
