/*
 * Memo object builder that answers link and attachment requests with error content. Links go to
 * the inherited createErrorLinks, attachments to the inherited createErrorOutput under the memo
 * part object's name, and object query requests are not produced. IO and messaging failures while
 * writing the error output are both rethrown as MimeMessageBuilderException with the
 * output-attachment error code.
 */
package com.norbevia.dls.smtp;

import com.norbevia.developer.schemas.bibus._3.MemoPartObject;
import com.norbevia.developer.schemas.bibus._3.ObjectLink;
import com.norbevia.developer.schemas.bibus._3.QueryRequest;
import com.norbevia.dls.i18n.DlsI18NCode;

import java.io.IOException;

import javax.mail.MessagingException;
import javax.mail.internet.MimePart;

public class FaultedMemoObjectBuilder extends AbstractMemoObjectbuilder {

  /**
   * Creates a memo object builder that produces error links and error output.
   * 
   * @param emailEncoding Encoding of the string
   * @param eod EmailOptionsDeliverable
   * @throws MimeMessageBuilderException
   */
  public FaultedMemoObjectBuilder(String emailEncoding, EmailOptionsDeliverable eod,
      MimeTextEncoder mimeTextEncoder) throws MimeMessageBuilderException {
    super(emailEncoding, eod, mimeTextEncoder);
  }

  @Override
  public ProcessedLinks buildLink(ObjectLink link) throws MimeMessageBuilderException {
    return super.createErrorLinks(link);
  }

  @Override
  public MimePart buildAttachment(MimePart bp, MemoPartObject mpo, QueryRepliesHandler replies)
      throws MimeMessageBuilderException {
    try {
      // The replies handler is passed through unchanged; only the memo part object's name is taken
      // from mpo.
      return super.createErrorOutput(bp, replies, mpo.getName());
    } catch (IOException e) {
      throw new MimeMessageBuilderException(DlsI18NCode.MSG_DS_OUTPUT_ATTACHMENT_ERROR, e);
    } catch (MessagingException e) {
      throw new MimeMessageBuilderException(DlsI18NCode.MSG_DS_OUTPUT_ATTACHMENT_ERROR, e);
    }
  }

  @Override
  protected QueryRequest[] createObjectQueryRequests(String searchPath) {
    // Returns null for every search path, so this builder builds no object query requests.
    return null;
  }

}
