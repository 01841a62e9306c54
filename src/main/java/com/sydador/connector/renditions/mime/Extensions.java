/*
 * Maps each constant to a lowercase file-name extension without a leading dot, read back through
 * getExtension; some formats appear twice under different spellings, such as TIFF and TIF or JPG
 * and JPEG.
 */
package com.sydador.connector.renditions.mime;

/**
 * Format enumeration.
 * 
 */
public enum Extensions {

	DOC ("doc"),
	DOCX ("docx"),
	DOCM ("docm"),
	DOT ("dot"),
	
	EML ("eml"),

	RTF ("rtf"),
	
	PPT ("ppt"),
	PPS ("pps"),
	PPAM ("ppam"),
	POT ("pot"),

	PPTX ("pptx"),
	POTX ("potx"),

	XLS ("xls"),
	XLT ("xlt"),
	XLSX ("xlsx"),

	MSG ("msg"),
	
	ODT ("odt"),
	ODS ("ods"),
	ODP ("odp"),
	OTT ("ott"),
	OTS ("ots"),
	OTP ("otp"),
	
	TXT ("txt"),

	VSD ("vsd"),
	
	BMP ("bmp"),
	GIF ("gif"),
	TIFF ("tiff"),
	TIF ("tif"),
	JPG ("jpg"),
	JPEG ("jpeg");

	private String extension;

	private Extensions(String extension) {
		this.extension = extension;
	}

	public String getExtension() {
		return extension;
	}
}
