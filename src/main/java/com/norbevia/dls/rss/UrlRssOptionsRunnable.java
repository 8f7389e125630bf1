/*
 * Supplies URL objects for an RSS task through the inherited create and delete hooks; the created
 * URL takes its address from the task's link rather than from an option.
 */
package com.norbevia.dls.rss;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.StringProp;
import com.norbevia.developer.schemas.bibus._3.URL;
import com.norbevia.developer.schemas.bibus._3.UrlRSSTask;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

import org.apache.axis.AxisFault;

public class UrlRssOptionsRunnable extends RssOptionsRunnable
{
    public UrlRssOptionsRunnable(UrlRSSTask rssTask, ParameterValue[] parameterValues, Option[] options, JobBiBusHeaders headers) throws LocalizableException
    {
        super (rssTask, parameterValues, options);
    }

    /**
     * One URL per path, in the same order, holding only the search path; the loop bound
     * deletes.length equals paths.length.
     */
    protected BaseClass[] getDeleteObjects(String[] paths)
    {
        BaseClass[] deletes = new BaseClass[paths.length];
        for (int i=0; i<deletes.length;i++) {
            URL url = new URL();
            StringProp sp = new StringProp();
            sp.setValue(paths[i]);
            url.setSearchPath(sp);
            deletes[i] = url;
        }
        return deletes;
    }

    protected BaseClass getCreateObject() throws AxisFault
    {
        URL url = new URL();
        setBaseStrings(url);
        // The cast needs the base task to be a UrlRSSTask, and this class's constructor only
        // accepts that type.
        UrlRSSTask rss = (UrlRSSTask)getBaseRss();
        url.setUri(rss.getLink());
        return url;
    }
}
