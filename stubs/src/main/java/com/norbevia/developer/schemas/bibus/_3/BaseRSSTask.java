/* Stand-in for the reporting server's web-service schema type: the root of RSS tasks. */
package com.norbevia.developer.schemas.bibus._3;

public class BaseRSSTask extends UiClass {
	private MultilingualStringProp title;
	private BaseClassArrayProp channel;
	private OptionArrayProp options;

	public MultilingualStringProp getTitle() {
		return title;
	}

	public void setTitle(MultilingualStringProp title) {
		this.title = title;
	}

	public BaseClassArrayProp getChannel() {
		return channel;
	}

	public void setChannel(BaseClassArrayProp channel) {
		this.channel = channel;
	}

	public OptionArrayProp getOptions() {
		return options;
	}

	public void setOptions(OptionArrayProp options) {
		this.options = options;
	}
}
