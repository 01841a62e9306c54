/*
 * Page-output kind attached to each TargetFormat and carried through SerializableTargetFormat.
 */
package com.sydador.connector.formats;

public enum TargetFormatType {
	
	DEFAULT, THUMBNAIL, SINGLE_PAGE, MULTI_PAGE;

}
