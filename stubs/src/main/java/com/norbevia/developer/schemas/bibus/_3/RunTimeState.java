/* Stand-in for the reporting server's web-service schema type: a stored run-time state. */
package com.norbevia.developer.schemas.bibus._3;

public class RunTimeState extends BaseClass {
	private StringProp state;

	public StringProp getState() {
		return state;
	}

	public void setState(StringProp state) {
		this.state = state;
	}
}
