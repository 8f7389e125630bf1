/* Stand-in for the dispatcher framework's Asyncable: a service that may answer a request through an AsyncService
   (getAsyncRequest returns one) or inline (it returns null and the dispatcher calls invokeImpl at once). */
package com.norbevia.pogo.async;

import com.norbevia.pogo.pdk.MessageContext;
import com.norbevia.pogo.pdk.PogoException;

public interface Asyncable {
	AsyncService getAsyncRequest(MessageContext context);

	void invokeImpl(MessageContext context) throws PogoException;
}
