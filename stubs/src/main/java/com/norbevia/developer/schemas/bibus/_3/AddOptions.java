/* Stand-in for the reporting server's web-service schema type: the options of a content-store add. */
package com.norbevia.developer.schemas.bibus._3;

public class AddOptions implements java.io.Serializable {
	private UpdateActionEnum updateAction;

	public UpdateActionEnum getUpdateAction() {
		return updateAction;
	}

	public void setUpdateAction(UpdateActionEnum updateAction) {
		this.updateAction = updateAction;
	}
}
