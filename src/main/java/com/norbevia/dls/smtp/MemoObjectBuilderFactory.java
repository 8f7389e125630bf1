/*
 * Chooses a memo object builder for an object class. The enum is compared in turn against fixed
 * groups of ObjectModelClassEnum values, and the matching builder is built from the same encoding,
 * deliverable and text encoder. A page class yields no builder, and any class outside every group
 * gets FaultedMemoObjectBuilder.
 */
package com.norbevia.dls.smtp;

import com.norbevia.developer.schemas.bibus._3.ClassEnum;
import com.norbevia.jsmcommon.util.ObjectModelClassEnum;

/**
 * Factory class for creating AbstractMemoObjectbuilder instance based on the class enum Value
 *
 */
public class MemoObjectBuilderFactory {

    /**
     * Returns null for PAGE, so callers must check the result before using it.
     */
    public static AbstractMemoObjectbuilder getBuilder(ClassEnum classEnum, String emailEncoding, EmailOptionsDeliverable eod,
                                                       MimeTextEncoder mimeTextEncoder)
        throws MimeMessageBuilderException
    {
        AbstractMemoObjectbuilder memoObjectBuilder;
        
        // Calling equals on the constant means a null classEnum does not throw; it matches no
        // group and ends in the faulted builder.
        if (ObjectModelClassEnum.OUTPUT.equals(classEnum)) {
            memoObjectBuilder = new OutputMemoObjectBuilder(emailEncoding, eod, mimeTextEncoder);
        } else if (ObjectModelClassEnum.DOCUMENT_CONTENT.equals(classEnum)) {
            memoObjectBuilder = new DocumentContentMemoObjectBuilder(emailEncoding, eod, mimeTextEncoder);
        } else if (ObjectModelClassEnum.URL.equals(classEnum) ||
                   ObjectModelClassEnum.DOCUMENT.equals(classEnum))
        {
            // URL and DOCUMENT classes share this one builder.
            memoObjectBuilder = new URLMemoObjectbuilder(emailEncoding, eod, mimeTextEncoder);
        } else if (ObjectModelClassEnum.QUERY.equals(classEnum)       ||
                   ObjectModelClassEnum.ANALYSIS.equals(classEnum)    ||
                   ObjectModelClassEnum.REPORT_VIEW.equals(classEnum) ||
                   ObjectModelClassEnum.REPORT.equals(classEnum)      ||
                   ObjectModelClassEnum.POWERPLAY8REPORT.equals(classEnum) ||
                   ObjectModelClassEnum.POWERPLAY8REPORTVIEW.equals(classEnum))
        {
            memoObjectBuilder = new BaseReportMemoObjectBuilder(emailEncoding, eod, mimeTextEncoder);
        } else if (ObjectModelClassEnum.AGENT.equals(classEnum) ||
                   ObjectModelClassEnum.AGENT_VIEW.equals(classEnum))
        {
            memoObjectBuilder = new AgentMemoObjectbuilder(emailEncoding, eod, mimeTextEncoder);
        } else if (ObjectModelClassEnum.PAGE.equals(classEnum)) {
            // PAGE returns null instead of falling through to the faulted builder.
            memoObjectBuilder = null;
        } else {
            memoObjectBuilder = new FaultedMemoObjectBuilder(emailEncoding, eod, mimeTextEncoder);
        }

        return memoObjectBuilder;
    }
}
