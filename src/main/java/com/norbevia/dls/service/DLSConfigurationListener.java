/*
 * Receives each new Configuration that DLSConfiguration passes to its registered listeners.
 */
package com.norbevia.dls.service;

import com.norbevia.pogo.pdk.Configuration;

public interface DLSConfigurationListener
{
	public void configure(Configuration configuration);
}
