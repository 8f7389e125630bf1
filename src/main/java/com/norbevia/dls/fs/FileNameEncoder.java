package com.norbevia.dls.fs;

import com.norbevia.jsmcommon.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replaces characters not allowed in file names with an underscore and their hex code, first
 * inside the burst key, then across the whole file name.
 */
public class FileNameEncoder {
	private Map<Character, String> m_replacementTable;
	private String m_fileName;
	private String m_burstKey;
	private OutputPropertiesBean m_props;
	private String m_item;
	
	public FileNameEncoder(OutputPropertiesBean props) {
		m_props = props;
		m_replacementTable = new HashMap<Character, String>(11);
		// The null character is dropped rather than encoded.
		m_replacementTable.put(new Character('\0'), ""); //$NON-NLS-1$
		m_replacementTable.put(new Character('<'), "_3C"); //$NON-NLS-1$
		m_replacementTable.put(new Character('>'), "_3E"); //$NON-NLS-1$
		m_replacementTable.put(new Character('|'), "_7C"); //$NON-NLS-1$
		m_replacementTable.put(new Character('"'), "_22"); //$NON-NLS-1$
		m_replacementTable.put(new Character('\\'), "_5C"); //$NON-NLS-1$
		m_replacementTable.put(new Character('/'), "_2F"); //$NON-NLS-1$
		m_replacementTable.put(new Character(':'), "_3A"); //$NON-NLS-1$
		m_replacementTable.put(new Character('*'), "_2A"); //$NON-NLS-1$
		m_replacementTable.put(new Character('?'), "_3F"); //$NON-NLS-1$
		m_replacementTable.put(new Character('#'), "_23"); //$NON-NLS-1$
	}
	
	public String encode() {
		String fileName = m_props.getFileName();
		String burstKey = m_props.getBurstKey();
		
		// no exclusions here; every listed character of the burst key is encoded
		fileName = encodeItem(fileName, burstKey, new char[]{});
		
		// save off the encoded burst key
		m_burstKey = m_item;

		// now encode the rest of the original file name, excluding the path separators
		m_fileName = encodeItem(fileName, fileName, new char[]{'/', '\\'});
		
		return m_fileName;
	}
	
	/**
	 * @return true if the file name has been encoded
	 */
	public boolean isEncoded() {
		// True once encode has run, even when nothing needed encoding, provided the file name was
		// not null.
		return m_fileName != null;
	}
	
	/**
	 * @return the encoded burst key
	 */
	public String getBurstKey() {
		return m_burstKey;
	}
	
	/**
	 * @return the encoded file name
	 */
	public String getFileName() {
		return m_fileName;
	}

	/**
	 * Encodes the characters of the item found in the replacement table (except exclusions)
	 * and replaces the item in the file name with its encoded form.
	 * 
	 * @param fileName file name containing the item
	 * @param item text to encode
	 * @param exclusions characters not be to be encoded
	 * @return file name with the encoded item
	 */
    private String encodeItem(String fileName, String item, char[] exclusions) {

    	if (item != null && item.length() > 0) {
    		List<Character> exclusionsList = new ArrayList<Character>(exclusions.length);
			for (int i = 0; i < exclusions.length; i++) {
				exclusionsList.add(new Character(exclusions[i]));
			}
    		
    		boolean replaced = false;
    		// Only when the item occurs in the file name is m_item set; otherwise it keeps its
    		// earlier value.
    		int pos = fileName.lastIndexOf(item);
            StringBuffer buf = new StringBuffer();
            if (pos != -1) {
            	char[] itemKeyChars = item.toCharArray();
                for (int i = 0; i < itemKeyChars.length; i++) {
                    Character itemChar = new Character(itemKeyChars[i]);
                    if (m_replacementTable.containsKey(itemChar) && !exclusionsList.contains(itemChar)) {
                    	buf.append(m_replacementTable.get(itemChar));
                    	if (!replaced) {
                    		replaced = true;
                    	}
                    }
                    else {
                        buf.append(itemChar);
                    }
                }
                if (replaced) {
                	m_item = buf.toString();
                	// Replaces every occurrence of the item, not only the last one found.
                	fileName = StringUtil.replace(fileName, item, buf.toString());
                }
                else {
                	m_item = item;
                }
            }
    	}
    	return fileName;
    }
}
