package com.sydador.connector.render.engine;

import com.sydador.common.io.InputStreamDescriptor;
import com.sydador.connector.formats.SourceFormat;
import com.sydador.connector.formats.TargetFormat;
import com.sydador.connector.options.Options;
import com.sydador.connector.renditions.Rendition;
import com.sydador.connector.renditions.exceptions.RenderingException;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

/**
 * This interface should be implemented by all objects that serve as converters for document contents. Implementations
 * can be obtained via {@link RenderEngines}.
 * 
 */
public interface RenderEngine {

	/**
	 * Transforms the content of an {@link InputStreamDescriptor} into a rendition of a specific {@link TargetFormat}. The
	 * desired format and other options are passed in the given {@link Options}.
	 * 
	 * @param content
	 *            contains a {@link InputStream} of the document.
	 * @param options
	 *            that are to be applied for rendering.
	 * @return a {@link List} of objects containing the desired rendition of the passed content.
	 * @throws TimeoutException
	 *             if the rendering process takes too long.
	 * @throws RenderingException
	 *             if anything goes wrong during the conversion of the content.
	 */
	List<Rendition> render(InputStreamDescriptor content, final Options options) throws TimeoutException,
		RenderingException;

	/**
	 * Determines, whether this {@link RenderEngine} supports converting the {@link SourceFormat} to any
	 * {@link TargetFormat}.
	 * 
	 * @param inFormat
	 *            {@link SourceFormat} of the document
	 * @return true if this object is able to render the passed source format.
	 */
	boolean supportsSourceFormat(final SourceFormat inFormat);

	/**
	 * Checks whether the given targetFormat is contained in the {@link Set} of supported target formats.
	 * 
	 * @param targetFormat
	 *            that is to be checked.
	 * @return true if this object is able to render a rendition into the passed target format.
	 */
	boolean supportsTargetFormat(final TargetFormat targetFormat);

	/**
	 * Determines the {@link Set} of source formats supported by this object.
	 * 
	 * @return {@link Set} of {@link SourceFormat} objects.
	 */
	Set<SourceFormat> getSupportedSourceFormats();

	/**
	 * Determines the {@link Set} of target formats supported by this object.
	 * 
	 * @return {@link Set} of {@link TargetFormat} objects.
	 */
	Set<TargetFormat> getSupportedTargetFormats();

	/**
	 * Sets properties that might be used by a {@link RenderEngine}.
	 * 
	 * @param engineProperties
	 *            {@link Map} containing the properties as key-value-pairs.
	 */
	void configure(Map<String, String> engineProperties);

}
