/* Stand-in for the reporting server's web-service schema type: an archive option. */
package com.norbevia.developer.schemas.bibus._3;

public class ArchiveOption extends Option {
	private ArchiveOptionEnum name;

	public ArchiveOptionEnum getName() {
		return name;
	}

	public void setName(ArchiveOptionEnum name) {
		this.name = name;
	}
}
