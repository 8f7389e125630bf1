/* Stand-in for the reporting server's web-service schema type: a shortcut. */
package com.norbevia.developer.schemas.bibus._3;

public class Shortcut extends UiClass {
	private BaseClassArrayProp target;

	public BaseClassArrayProp getTarget() {
		return target;
	}

	public void setTarget(BaseClassArrayProp target) {
		this.target = target;
	}
}
