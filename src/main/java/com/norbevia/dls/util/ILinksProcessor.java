/*
 * Declares one operation that turns a memo part's object links into ProcessedLinks for e-mail. It
 * takes the output encoding, the delivery options and a MIME text encoder for builders to use.
 */
package com.norbevia.dls.util;

import com.norbevia.developer.schemas.bibus._3.MemoPartObjectLinks;
import com.norbevia.dls.smtp.EmailOptionsDeliverable;
import com.norbevia.dls.smtp.MimeMessageBuilderException;
import com.norbevia.dls.smtp.MimeTextEncoder;
import com.norbevia.dls.smtp.ProcessedLinks;

/**
 * Processes memo object links for e-mail delivery; implemented by CMLinksProcessor.
 *
 */
public interface ILinksProcessor
{
	abstract ProcessedLinks processLinks(MemoPartObjectLinks mpol, String emailOutputEncoding, EmailOptionsDeliverable eod, MimeTextEncoder mimeTextEncoder) throws MimeMessageBuilderException;

}
