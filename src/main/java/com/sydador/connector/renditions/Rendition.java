package com.sydador.connector.renditions;

import com.sydador.common.io.InputStreamDescriptor;
import com.sydador.connector.formats.TargetFormat;

/**
 * This interface provides the actual result, embedded into a stream.
 * 
 */
public interface Rendition {

	/**
	 * Opens a stream on the rendered content.
	 * 
	 * @return InputStreamDescriptor containing the {@link InputStream}.
	 */
	InputStreamDescriptor getStream() throws Exception;

	/**
	 * Provides access to the target format of the rendered files
	 */
	TargetFormat getTarget();

	/**
	 * FileSystemRendition returns -1 here once isComplete is true.
	 */
	int getPage();

	/**
	 * FileSystemRendition answers from its WrappedFile's flag.
	 */
	boolean isComplete();
}
