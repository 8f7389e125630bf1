package com.norbevia.dls.fs;

import com.norbevia.dls.i18n.DlsI18NCode;

import java.io.File;
import java.io.IOException;

/**
 * Checks to make sure that string file names, aliases and file paths do no refer to some location on the file system 
 * that is meant to be outside of the root path.
 */
public class UnsafePathChecker 
{
	/**
	 * Ensures that the target file resides on the file system below the specified path (root + target)
	 * @param root
	 * @param alias
	 * @param file
	 * @return True if the path is safe
	 * @throws ReportOutputException
	 */
	public static boolean isPathSafe(File root, String alias, String file)
	throws ReportOutputException
	{	
		// The result is false unless the alias lies below the root and, if a file name is given,
		// the file lies directly inside the alias directory.
		boolean safe = false;
		String canonAlias = "";
		String canonRoot = "";
		String canonRootAndAliasAndFile = "";
		
		// check to make sure that alias is not null
		if (alias == null)
			throw new ReportOutputException(DlsI18NCode.MSG_DS_INVALID_ALIAS);
        
		//combine two paths into a file 
		File fileDir = new File(root, alias);
		
		try
		{	
			//get the canonical path using the new File objects 
			canonRoot = root.getCanonicalPath();
		}
		catch (IOException ex)
		{
			throw new ReportOutputException(DlsI18NCode.MSG_DS_CANNOT_RETRIEVE_PATH, new Object[]{root.toString()});
		}
		        
		try
		{	
			canonAlias = fileDir.getCanonicalPath();
		}
		catch (IOException ex)
		{
			throw new ReportOutputException(DlsI18NCode.MSG_DS_CANNOT_RETRIEVE_PATH, new Object[]{fileDir.toString()});
		}
		
        //Get the file separator character for the environment               
        String sep = System.getProperty("file.separator");
        
    	//Ensure a trailing 'file separator character when comparing canonical path names.
		if ((!canonRoot.equals(canonAlias)) && (!canonRoot.endsWith(sep)))
		      canonRoot = canonRoot + sep;
		
		//check if the canonical alias starts with the canonical root ...
		safe = (canonAlias.startsWith(canonRoot));

		//if it is safe to do so, check the file name as well ...
		if (safe && file != null)
		{
			//add the file to the path ...
			File rootAndAliasAndFile = new File(fileDir, file);
			try
			{
				//and then grab the canonical representation of the path ...
				canonRootAndAliasAndFile = rootAndAliasAndFile.getCanonicalPath();
				//because the file name could have something like ..\..\ at the end strip the file name then 
				//compare the path minus a file name to that of the absolute path minus the file name (alias)
				String canonMinusFile = stripFileName(canonRootAndAliasAndFile, file);
				
				// The file must resolve into the alias directory itself; "../x" or "sub/x" makes
				// the stripped path differ, and the result is unsafe.
				if (!canonAlias.equals(canonMinusFile))
				{
					safe = false;//there is a unsafe directory navigation element in the file name. 
				}
			}
			catch (IOException ex)
			{
				throw new ReportOutputException(DlsI18NCode.MSG_DS_CANNOT_RETRIEVE_PATH, new Object[]{rootAndAliasAndFile.toString()});
			}
		}		
			
		return safe;
	}
	
	//the following static variable is used during the strip file name process, only to test whether the filesystem being tested 
	// is case sensitive or not
	private static final boolean isFileSystemCaseSensitive = !(new File("a")).equals(new File("A"));
	
	/**
	 * Strips the file name off the string path given.
	 * Simple method takes as arguments the full path string: root + stringFileName
	 * This method searches for the file separator first then it tries to remove the surrounding elements of the path.  
	 * If no file separator is found the parent file is determined and its string equivalent is returned
	 * @param canonRootAndAliasAndFile has to be the canonical (exactly normalized representation of the path possible)
	 * @param fileName The fileName to be stripped must not be the canonical version
	 * @return String of the file path minus the file name
	 * @throws IOException shouldn't really be thrown if the parameters are well checked before hand.
	 */
	private static String stripFileName(String canonRootAndAliasAndFile, String fileName)
	throws IOException
	{
		// Normalizes the separators in the name, for example "a/b" becomes "a\b" on Windows,
		// before searching for it.
		fileName = new File(fileName).toString();

		String stripped = canonRootAndAliasAndFile;
		if (fileName.indexOf(System.getProperty("file.separator")) > -1)
		{
			StringBuffer buf = null;
			int pos = 0;
			if (isFileSystemCaseSensitive)
			{
				buf = new StringBuffer(canonRootAndAliasAndFile);
				pos = buf.indexOf(fileName);
			}
			else
			{
				// search without regard to case, but strip from the original path
				buf = new StringBuffer(canonRootAndAliasAndFile.toLowerCase());
				pos = buf.indexOf(fileName.toLowerCase());
				buf = new StringBuffer(canonRootAndAliasAndFile);
			}
			// pos - 1 also removes the separator before the name; for example, "/r/al/x/y" with
			// name "x/y" becomes "/r/al".
			if (pos > 1) 
			{
				buf.delete(pos-1, buf.length());
			}
			stripped = buf.toString();
		}
		else
		{
			// With no separator, the parent of the canonical path is the alias directory if the
			// name is plain; "..", however, resolves elsewhere.
			stripped = new File(canonRootAndAliasAndFile).getParentFile().getCanonicalPath();
		} 

		return stripped;
    }


	/**
	 * Ensures that the root path is safe; no alias or file is given.
	 * @param root
	 * @return True if the path is safe
	 * @throws ReportOutputException
	 */
	public static boolean isPathSafe(File root)
	throws ReportOutputException
	{	
		// the empty alias names the root itself
		return isPathSafe(root, "", null);
	}

	/**
	 * Ensures that the alias resides on the file system below the root path
	 * @param root
	 * @param alias
	 * @return True if the path is safe
	 * @throws ReportOutputException
	 */
	public static boolean isPathSafe(File root, String alias)
	throws ReportOutputException
	{	
		return isPathSafe(root, alias, null);
	}
}
