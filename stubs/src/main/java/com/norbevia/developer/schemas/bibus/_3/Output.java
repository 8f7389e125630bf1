/* Stand-in for the reporting server's web-service schema type: a report output. */
package com.norbevia.developer.schemas.bibus._3;

public class Output extends BaseClass {
	private Base64BinaryMIMEProp data;
	private StringProp dataType;
	private NonNegativeIntegerProp dataSize;
	private NmtokenProp format;
	private LanguageProp locale;
	private StringProp burstKey;
	private StringArrayProp recipientsEMail;

	public Base64BinaryMIMEProp getData() {
		return data;
	}

	public void setData(Base64BinaryMIMEProp data) {
		this.data = data;
	}

	public StringProp getDataType() {
		return dataType;
	}

	public void setDataType(StringProp dataType) {
		this.dataType = dataType;
	}

	public NonNegativeIntegerProp getDataSize() {
		return dataSize;
	}

	public void setDataSize(NonNegativeIntegerProp dataSize) {
		this.dataSize = dataSize;
	}

	public NmtokenProp getFormat() {
		return format;
	}

	public void setFormat(NmtokenProp format) {
		this.format = format;
	}

	public LanguageProp getLocale() {
		return locale;
	}

	public void setLocale(LanguageProp locale) {
		this.locale = locale;
	}

	public StringProp getBurstKey() {
		return burstKey;
	}

	public void setBurstKey(StringProp burstKey) {
		this.burstKey = burstKey;
	}

	public StringArrayProp getRecipientsEMail() {
		return recipientsEMail;
	}

	public void setRecipientsEMail(StringArrayProp recipientsEMail) {
		this.recipientsEMail = recipientsEMail;
	}
}
