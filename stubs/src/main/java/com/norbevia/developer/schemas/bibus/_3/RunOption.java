/* Stand-in for the reporting server's web-service schema type: a report run option. */
package com.norbevia.developer.schemas.bibus._3;

public class RunOption extends Option {
	private RunOptionEnum name;

	public RunOptionEnum getName() {
		return name;
	}

	public void setName(RunOptionEnum name) {
		this.name = name;
	}
}
