/* Stand-in for the framework's IServiceConfiguration: a service's deployment properties ("wsdd.file", "service.name", ...). */
package com.norbevia.jsmcommon.soap.service;

public interface IServiceConfiguration {
	Object getProperty(Object key);
}
