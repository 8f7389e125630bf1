/* Stand-in for the reporting server's web-service schema type: a content-store object shown in the portal. */
package com.norbevia.developer.schemas.bibus._3;

public class UiClass extends BaseClass {
	private MultilingualTokenProp name;
	private MultilingualStringProp description;
	private MultilingualStringProp screenTip;

	public MultilingualTokenProp getName() {
		return name;
	}

	public void setName(MultilingualTokenProp name) {
		this.name = name;
	}

	public MultilingualStringProp getDescription() {
		return description;
	}

	public void setDescription(MultilingualStringProp description) {
		this.description = description;
	}

	public MultilingualStringProp getScreenTip() {
		return screenTip;
	}

	public void setScreenTip(MultilingualStringProp screenTip) {
		this.screenTip = screenTip;
	}
}
