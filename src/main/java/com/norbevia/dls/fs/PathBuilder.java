package com.norbevia.dls.fs;

import com.norbevia.dls.i18n.DlsI18NCode;

import java.io.File;

/**
 * This class will build the report path
 * 
 */
public class PathBuilder {
	private File m_root;
	private String m_alias;

	/**
	 * @param root
	 *            the root directory
	 * @param alias
	 *            the alias directory below the root, or null
	 */
	public PathBuilder(File root, String alias) {
		m_root = root;
		m_alias = alias;
	}

	/**
	 * A null alias checks the root directory itself.
	 */
	boolean aliasExists() {
		File aliasDir = getAliasDir(m_alias);
		return aliasDir.exists();
	}

	/**
	 * Builds the alias for the Report
	 * 
	 * @return the alias file that was created
	 * @throws ReportOutputException
	 *             if we determined it is an unsafe path
	 */
	public synchronized File build() throws ReportOutputException {
		// The path is checked before any directory is created, so a rejected alias leaves the file
		// system unchanged.
		if (!UnsafePathChecker.isPathSafe(m_root, m_alias)) {
			throw new ReportOutputException(DlsI18NCode.MSG_DS_UNSAFE_ALIAS,
					new Object[] { m_alias });
		}
		return createAlias();
	}

	private File getAliasDir(String aliasStr) {
		File alias = null;
		if (aliasStr == null) {
			alias = m_root;
		} else {
			alias = new File(m_root, aliasStr);
		}
		return alias;
	}

	private File createAlias() {
		// mkdirs results are ignored; a failure to create a directory is not reported here.
		m_root.mkdirs();
		File aliasDir = getAliasDir(m_alias);
		aliasDir.mkdirs();
		return aliasDir;
	}
}
