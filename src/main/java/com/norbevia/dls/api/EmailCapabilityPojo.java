/*
 * Holds six independent email permission flags, each read through a can-prefixed getter and
 * written through a set-prefixed setter, and renders all six as a single-line summary in toString.
 * Nothing ties the flags together, so setters can be called in any order.
 */
package com.norbevia.dls.api;

/**
 *  Pojo object for JSON serialization of email capabilities.
 *
 */
public class EmailCapabilityPojo
{
    /**
     * Fields are package-private, so code in the same package can set them directly without the
     * setters; unset flags read as false, the Java default.
     */
    boolean canAttach;
    boolean canEmail;
    boolean canEmailAsDeliveryOption;
    boolean canIncludeLinkInEmail;
    boolean canShareUsingEmail;
    boolean canTypeInEmail;
    
    public boolean canAttach()
    {
        return canAttach;
    }
    
    public void setCanAttach(boolean bCanAttach)
    {
        canAttach = bCanAttach;
    }
    
    public boolean canEmail()
    {
        return canEmail;
    }
    
    public void setCanEmail(boolean bCanEmail)
    {
        canEmail = bCanEmail;
    }

    public boolean canEmailAsDeliveryOption()
    {
        return canEmailAsDeliveryOption;
    }
    
    public void setCanEmailAsDeliveryOption(boolean bCanEmailAsDeliveryOption)
    {
        canEmailAsDeliveryOption = bCanEmailAsDeliveryOption;
    }

    public boolean canShareUsingEmail()
    {
        return canShareUsingEmail;
    }
    
    public void setCanShareUsingEmail(boolean bCanShareUsingEmail)
    {
        canShareUsingEmail = bCanShareUsingEmail;
    }

    public boolean canIncludeLinkInEmail()
    {
        return canIncludeLinkInEmail;
    }
    
    public void setCanIncludeLinkInEmail(boolean bCanIncludeLinkInEmail)
    {
        canIncludeLinkInEmail = bCanIncludeLinkInEmail;
    }
    
    public boolean canTypeInEmail()
    {
        return canTypeInEmail;
    }
    
    public void setCanTypeInEmail(boolean bCanTypeInEmail)
    {
        canTypeInEmail = bCanTypeInEmail;
    }

    /**
     * Writes flags alphabetically with unquoted keys; with only canEmail set it yields {
     * canAttach:false, canEmail:true, canEmailAsDeliveryOption:false, canIncludeLinkInEmail:false,
     * canShareUsingEmail:false, canTypeInEmail:false }.
     */
    public String toString()
    {
        return (
            "{ " +
            "canAttach:" + canAttach +
            ", canEmail:" + canEmail +
            ", canEmailAsDeliveryOption:" + canEmailAsDeliveryOption +
            ", canIncludeLinkInEmail:" + canIncludeLinkInEmail +
            ", canShareUsingEmail:" + canShareUsingEmail +
            ", canTypeInEmail:" + canTypeInEmail +
            " }"
        );
    }
}
