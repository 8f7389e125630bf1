/*
 * Declares what a memo attachment processor must offer when an e-mail is built: filling a MIME
 * part from a memo part object, fetching a single attachment, and loading attachments keyed by
 * unique search path. It also covers telling whether a content type is MHT and unpacking MHT
 * content from query replies into a composite memo part.
 */
package com.norbevia.dls.util;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.MemoPartComposite;
import com.norbevia.developer.schemas.bibus._3.MemoPartObject;
import com.norbevia.developer.schemas.bibus._3.NmtokenProp;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.dls.smtp.EmailOptionsDeliverable;
import com.norbevia.dls.smtp.MimeMessageBuilderException;
import com.norbevia.dls.smtp.MimeTextEncoder;
import com.norbevia.dls.smtp.QueryRepliesHandler;

import java.util.Map;
import java.util.Set;

import javax.mail.internet.MimePart;

/**
 * Processes memo attachments for e-mail delivery.
 */
public interface IAttachmentsProcessor
{
    public abstract void processAttachment(MimePart part, MemoPartObject memoPartObject, String emailOutputEncoding,
        EmailOptionsDeliverable eod, MimeTextEncoder mimeTextEncoder) throws MimeMessageBuilderException;

    public abstract void retrieveAttachment (MemoPartObject memoPartObject, EmailOptionsDeliverable eod) throws MimeMessageBuilderException;

    /**
     * Unlike the single-attachment calls, this declares no checked exception, so bulk loading
     * can't report failure through MimeMessageBuilderException.
     */
    public abstract void loadAllAttachments(Set<Map.Entry<SearchPathSingleObject, BaseClass>> uniqueEntries, EmailOptionsDeliverable eod);

    public abstract boolean isMHT(NmtokenProp contentType);

    public abstract MemoPartComposite unPackMHT(QueryRepliesHandler queryRepliesHandler) throws MimeMessageBuilderException;

}
