/* Stand-in for the dispatcher framework's AsyncService: runs one request of an Asyncable service off the dispatcher's
   thread; invoke() returns once the request's reply or fault is on its MessageContext. */
package com.norbevia.pogo.async;

import com.norbevia.pogo.pdk.PogoException;

public interface AsyncService {
	void invoke() throws PogoException;
}
