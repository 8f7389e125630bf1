/*
 * Supplies Shortcut objects for an RSS task through the create and delete hooks inherited from
 * RssOptionsRunnable. Each delete target carries only a search path. The created shortcut gets the
 * common strings set by the base class and a link to the target parsed from the options.
 */
package com.norbevia.dls.rss;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseClassArrayProp;
import com.norbevia.developer.schemas.bibus._3.BaseRSSTask;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.Shortcut;
import com.norbevia.developer.schemas.bibus._3.StringProp;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.ObjectModelUtil;

import org.apache.axis.AxisFault;

public class ShortcutRssOptionsRunnable extends RssOptionsRunnable
{
    public ShortcutRssOptionsRunnable(BaseRSSTask rssTask, ParameterValue[] parameterValues, Option[] options, JobBiBusHeaders headers) throws LocalizableException
    {
        super (rssTask, parameterValues, options);
    }

    /**
     * Returns one Shortcut per path, in the same order, each holding nothing but its search path;
     * an empty path array gives an empty result.
     */
    protected BaseClass[] getDeleteObjects(String[] paths)
    {
        BaseClass[] deletes = new BaseClass[paths.length];
        for (int i = 0; i < paths.length; i++)
        {
            Shortcut shortcut = new Shortcut();
            StringProp sp = new StringProp();
            sp.setValue(paths[i]);
            shortcut.setSearchPath(sp);
            deletes[i] = shortcut;
        }
        return deletes;
    }

    protected BaseClass getCreateObject() throws AxisFault
    {
        Shortcut shortcut = new Shortcut();
        setBaseStrings(shortcut);
        // The target comes from the options parser held by the base class, and makeLink wraps it
        // in the array property that the shortcut's target field takes.
        BaseClassArrayProp links = ObjectModelUtil.makeLink(getOptionsParser().getTarget());
        shortcut.setTarget(links);
        return shortcut;
    }
}
