/*
 * Pairs each constant with a MIME type string, returned unchanged by getMime. Some formats appear
 * under more than one string, such as APP_PPT and APP_VND_PPT or APP_RTF and TEXT_RTF, so one
 * format can match several constants.
 */
package com.sydador.connector.renditions.mime;

/**
 * Format enumeration.
 * 
 */
public enum MIME {
	
	APP_WORD ("application/msword"),
	APP_VND_WORD ("application/vnd.openxmlformats-officedocument.wordprocessingml.document"),
	APP_VND_WORDM ("application/vnd.ms-word.document.macroEnabled.12"),

	APP_RTF ("application/rtf"),
	
	APP_PPT ("application/mspowerpoint"),
	APP_VND_PPT ("application/vnd.ms-powerpoint"),
	APP_VND_PPTX ("application/vnd.openxmlformats-officedocument.presentationml.presentation"),

	APP_VND_XLS ("application/vnd.ms-excel"),
	APP_XLS ("application/msexcel"),
	APP_VND_XLSX ("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),

	TEXT_RTF ("text/rtf"),

	APP_VND_OPEN_OFFICE_TEXT ("application/vnd.oasis.opendocument.text"),
	APP_VND_OPEN_OFFICE_TEXT_TEMPLATE ("application/vnd.oasis.opendocument.text-template"),

	APP_PDF ("application/pdf"),

	/**
	 * The name says application, but the string is message/rfc822, the standard type for email
	 * messages.
	 */
	APP_EML ("message/rfc822"),
	APP_OUTLOOK ("application/msoutlook"),
	APP_VND_OUTLOOK ("application/vnd.ms-outlook"),

	APP_VISIO ("application/visio"),
	APP_VND_VISIO ("application/vnd.visio"),

	TEXT_PLAIN ("text/plain"),

	IMAGE_TIFF ("image/tiff"),
	IMAGE_GIF ("image/gif"),
	IMAGE_BMP ("image/bmp"),
	/**
	 * Extensions lists no png, so this constant has no extension counterpart there.
	 */
	IMAGE_PNG ("image/png"),
	IMAGE_JPEG ("image/jpeg");


	private String mime;

	private MIME(String mime) {
		this.mime = mime;
	}

	public String getMime() {
		return mime;
	}
}
