/*
 * Fixed set of four file name conflict policies, compared by an integer code rather than by
 * identity.
 */
package com.norbevia.dls.fs;

public class ResolutionType 
{
    public static final ResolutionType CONFLICT_RESOLUTION_FAIL = new ResolutionType(0);
    public static final ResolutionType CONFLICT_RESOLUTION_REPLACE = new ResolutionType(1);
    public static final ResolutionType CONFLICT_RESOLUTION_UNIQUE_TIMESTAMP = new ResolutionType(2);
    public static final ResolutionType CONFLICT_RESOLUTION_UNIQUE_SEQUENCE = new ResolutionType(3);
    
    private Integer m_type;
    
    /**
     * The constructor is private, so only the four constants exist; CONFLICT_RESOLUTION_REPLACE
     * has code 1, and its toString is "1".
     */
    private ResolutionType(int type)
    {
        m_type = new Integer(type);
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) 
    {
        if (obj instanceof ResolutionType)
        {
            // Equality and hashCode both use the code, so the two stay consistent.
            return m_type.equals(((ResolutionType)obj).m_type);
        }
        
        return false;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() 
    {
        return m_type.hashCode();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() 
    {
        return m_type.toString();
    }
}
