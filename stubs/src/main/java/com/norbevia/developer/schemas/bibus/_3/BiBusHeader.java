/* Stand-in for the reporting server's web-service schema type: the request header of the reporting server's bus. */
package com.norbevia.developer.schemas.bibus._3;

public class BiBusHeader implements java.io.Serializable {
	private CAM CAM;
	private HdrSession hdrSession;
	private UserPreferenceVar[] userPreferenceVars;

	public CAM getCAM() {
		return CAM;
	}

	public void setCAM(CAM CAM) {
		this.CAM = CAM;
	}

	public HdrSession getHdrSession() {
		return hdrSession;
	}

	public void setHdrSession(HdrSession hdrSession) {
		this.hdrSession = hdrSession;
	}

	public UserPreferenceVar[] getUserPreferenceVars() {
		return userPreferenceVars;
	}

	public void setUserPreferenceVars(UserPreferenceVar[] userPreferenceVars) {
		this.userPreferenceVars = userPreferenceVars;
	}
}
