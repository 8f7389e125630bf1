package com.norbevia.dls.smtp;

import com.norbevia.dls.cpns.message.CPNSMessage;
import com.norbevia.dls.smtp.transport.TransportException;

import javax.mail.internet.MimeMessage;

/**
 * An object that builds a MimeMessage from a work item
 */
public interface IMimeMessageBuilder {

  /**
   * Switches the builder to raw format.
   */
  void setRawFormat();

  /**
   * Gets the mime messages
   * 
   * @throws MimeMessageBuilderException
   */
  MimeMessage[] getMimeMessages() throws MimeMessageBuilderException;

  /**
   * Creates a fail mime message
   * 
   * @param fault
   * @throws MimeMessageBuilderException
   */
  MimeMessage getFailMimeMessage(TransportException fault) throws MimeMessageBuilderException;
  
  /**
   * Creates the CPNS messages
   * 
   * @throws MimeMessageBuilderException
   */
  CPNSMessage[] getCPNSMessage() throws MimeMessageBuilderException;

}
