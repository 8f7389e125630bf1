/* Stand-in for the reporting server's web-service schema type: the versions of a periodically produced document. */
package com.norbevia.developer.schemas.bibus._3;

public class Periodical extends BaseClass {
	private BaseClassArrayProp producer;

	public BaseClassArrayProp getProducer() {
		return producer;
	}

	public void setProducer(BaseClassArrayProp producer) {
		this.producer = producer;
	}
}
