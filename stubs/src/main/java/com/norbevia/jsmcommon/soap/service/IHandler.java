/* Stand-in for the framework's IHandler: one request on its way through a SOAP engine; prepare() takes the request in,
   execute() runs it and leaves the reply or fault on the request's MessageContext. */
package com.norbevia.jsmcommon.soap.service;

import com.norbevia.pogo.pdk.PogoException;

public interface IHandler {
	void prepare() throws PogoException;

	void execute() throws PogoException;
}
