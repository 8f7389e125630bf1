/* Stand-in for the reporting server's web-service schema type: a report view. */
package com.norbevia.developer.schemas.bibus._3;

public class ReportView extends BaseReport {
	private BaseClassArrayProp base;

	public BaseClassArrayProp getBase() {
		return base;
	}

	public void setBase(BaseClassArrayProp base) {
		this.base = base;
	}
}
