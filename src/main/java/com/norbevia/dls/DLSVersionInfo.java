package com.norbevia.dls;

import com.norbevia.jsmcommon.version.BuildComposite;
import com.norbevia.jsmcommon.version.IVersionInfo;
import com.norbevia.jsmcommon.version.VersionInfo;

import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

/**
 * Class storing version information for DLS.
 */
public class DLSVersionInfo extends VersionInfo{

	/** Shared instance **/
	private static IVersionInfo m_instance;

	/** build information */
	public static Integer mBuildInteger = null;

	/** Component */
	public static final String COMPONENT_ID = "DLS";

	/** Subcomponent */
	private static final String COMPONENT = "com/norbevia/dls";

	/** The jar file containing the manifest information */
	private static final String JAR_FILE = "delivery.jar";


	/** Private constructor **/
	private DLSVersionInfo() {

		// Creating an instance reads the major version from the manifest into the static field, so
		// getBuild() depends on this side effect.
		mBuildInteger = new Integer( getBuildComposite( BuildComposite.MAJOR_VERSION));
	}

	/** Get shared instance of the DLSVersionInfo */
	public static IVersionInfo instance() {

		// Lazy creation with no locking; two threads calling at once can each build an instance,
		// and the last one assigned wins.
		if( m_instance == null)
			m_instance = new DLSVersionInfo();

		return m_instance;
	}

	
	/**
	 * Replaces the shared instance. A later instance() call returns this object, but mBuildInteger
	 * is left as it was.
	 */
	public static void setInstance(final IVersionInfo instance){
		m_instance = instance;
	}
	
	/**
	 * Return the major version composite of the build.
	 * @return the major version number.
	 */
	public static Integer getBuild(){

		// Building a new instance fills mBuildInteger and also replaces any instance set with
		// setInstance.
		if(null == mBuildInteger) m_instance = new DLSVersionInfo();
		return mBuildInteger;
	}

	/** Search the class-loader to find the jar file used to load this object. */
	protected JarFile initialise(){

		// A jar that cannot be opened is ignored, and null is returned.
		String jarPath = searchClassLoader( JAR_FILE);

		JarFile jar = null;
		try {
			jar = new JarFile( jarPath);
		}
		catch( IOException ex) {
			// Do nothing
		}

		return jar;
	}

	/** Return the value of an attribute in the DLS manifest */
	public String getManifestValue( Attributes.Name name){
		return super.getManifestValue( COMPONENT, name);
	}

	public String getBuildDate(){
		return super.getBuildDate(COMPONENT);
	}

	public int getBuildComposite( BuildComposite bc){

		// The build composites are parsed from the Implementation-Version manifest attribute.
		String buildNumber = getManifestValue( Attributes.Name.IMPLEMENTATION_VERSION);
		return super.getBuildComposite( buildNumber, bc);
	}

	/** Writes out the version information. */
	public static final void main( String[] args) {

		// Prints the build date, the specification and implementation manifest attributes, and the
		// four build composites to standard output.
		IVersionInfo info = DLSVersionInfo.instance();

		String buildDate = info.getBuildDate();
		System.out.println("Implementation-Build-Date : "+ buildDate);

		String sTitle = info.getManifestValue( Attributes.Name.SPECIFICATION_TITLE);
		String sVendor = info.getManifestValue( Attributes.Name.SPECIFICATION_VENDOR);
		String sVersion = info.getManifestValue( Attributes.Name.SPECIFICATION_VERSION);

		String iTitle = info.getManifestValue( Attributes.Name.IMPLEMENTATION_TITLE);
		String iVendor = info.getManifestValue( Attributes.Name.IMPLEMENTATION_VENDOR);
		String iVersion = info.getManifestValue( Attributes.Name.IMPLEMENTATION_VERSION);

		System.out.println( Attributes.Name.SPECIFICATION_TITLE + " : " + sTitle);
		System.out.println( Attributes.Name.SPECIFICATION_VENDOR + " : " + sVendor);
		System.out.println( Attributes.Name.SPECIFICATION_VERSION + " : " + sVersion);

		System.out.println( Attributes.Name.IMPLEMENTATION_TITLE + " : " + iTitle);
		System.out.println( Attributes.Name.IMPLEMENTATION_VENDOR + " : " + iVendor);
		System.out.println( Attributes.Name.IMPLEMENTATION_VERSION + " : " + iVersion);

		System.out.println( BuildComposite.MAJOR_SERIES + " " + info.getBuildComposite( BuildComposite.MAJOR_SERIES));
		System.out.println( BuildComposite.MINOR_SERIES + " " + info.getBuildComposite( BuildComposite.MINOR_SERIES));
		System.out.println( BuildComposite.MAJOR_VERSION + " " + info.getBuildComposite( BuildComposite.MAJOR_VERSION));
		System.out.println( BuildComposite.MINOR_VERSION + " " + info.getBuildComposite( BuildComposite.MINOR_VERSION));
	}
}
