/*
 * Validates a render request and hands it to the subclass's safeRender. render checks content,
 * options and the target format, derives a source format from the lowercased extension of the
 * content URL's file part, and rejects unsupported formats before delegating. The support checks
 * compare against the sets the subclass returns from getSupportedSourceFormats and
 * getSupportedTargetFormats. configure stores a property map that getProperties hands back, and
 * the static helpers wrap byte arrays into descriptors with file URLs.
 */
package com.sydador.connector.render.engine;

import com.sydador.common.io.InputStreamDescriptor;
import com.sydador.common.lang.string.Strings;
import com.sydador.common.logging.Logger;
import com.sydador.connector.formats.SourceFormat;
import com.sydador.connector.formats.TargetFormat;
import com.sydador.connector.options.Options;
import com.sydador.connector.renditions.Rendition;
import com.sydador.connector.renditions.exceptions.FormatNotSupportedException;
import com.sydador.connector.renditions.exceptions.PreconditionFailedException;
import com.sydador.connector.renditions.exceptions.RenderingException;

import java.io.ByteArrayInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeoutException;

/**
 * Base class for all RenderEngines who yet want to be supported by Sydador's Connector. All produced Objects must
 * extend this class.
 * 
 */
public abstract class BaseRenderEngine implements RenderEngine {

	/**
	 * Extension returned when a filename has none.
	 */
	public static final String DEFAULT_EXTENSION = "";

	private static final Logger LOGGER = Logger.getLogger(BaseRenderEngine.class);

	/**
	 * Starts as an empty map so getProperties returns a non-null map before configure runs;
	 * configure then stores the caller's map reference itself.
	 */
	private Map<String, String> properties = Collections.emptyMap();

	@Override
	public void configure(final Map<String, String> engineProperties) {
		properties = engineProperties;
	}

	@Override
	public List<Rendition> render(final InputStreamDescriptor content, final Options options) throws TimeoutException,
		RenderingException {

		if (content == null) {
			throw new PreconditionFailedException("No Content was passed.");
		}

		if (options == null) {
			throw new PreconditionFailedException("No Options were passed.");
		}

		final TargetFormat targetFormat = options.getTargetFormat();
		if (targetFormat == null) {
			throw new PreconditionFailedException("No target was specified in the passed options.");
		}
		// The target is checked before the filename, so an unsupported target fails even for
		// content that has no URL.
		if (!supportsTargetFormat(targetFormat)) {
			throw new FormatNotSupportedException("Content with format \"" + targetFormat + "\" is not supported.");
		}

		// URL.getFile() returns the path plus any query, e.g. file:/docs/a.PDF yields
		// "/docs/a.PDF"; a null URL gives null, which is rejected below.
		final String filename = getFileFromUrl(content.getUrl());

		if (Strings.isNullOrEmpty(filename)) {
			throw new PreconditionFailedException("No filename was passed.");
		}

		final String extension = parseExtension(filename);
		// Lowercasing with Locale.ENGLISH turns "PDF" into "pdf" whatever the default locale is;
		// the MIME type here is always application/octet-stream.
		final SourceFormat format = new SourceFormat(extension.toLowerCase(Locale.ENGLISH), "application/octet-stream");
		if (!supportsSourceFormat(format)) {
			throw new FormatNotSupportedException("Content with format \"" + format + "\" is not supported.");
		}

		return safeRender(content, format, options);
	}

	@Override
	public boolean supportsSourceFormat(final SourceFormat format) {
		return getSupportedSourceFormats().contains(format);
	}

	@Override
	public boolean supportsTargetFormat(final TargetFormat format) {
		return getSupportedTargetFormats().contains(format);
	}

	/**
	 * Parses the filename of this {@link InputStreamDescriptor}.
	 * 
	 * @param filename
	 *            taken from {@link InputStreamDescriptor}.
	 * @return extension the extension of the given {@link InputStreamDescriptor}.
	 */
	public String parseExtension(final String filename) {
		if (filename == null) {
			return DEFAULT_EXTENSION;
		}
		// lastIndexOf gives -1 when there is no dot, so index 0 means no extension; "a.pdf" gives
		// index 2 and "pdf", ".bashrc" gives "bashrc", and "a." has length equal to index, so it
		// yields DEFAULT_EXTENSION.
		final int index = filename.lastIndexOf(".") + 1;
		if ((index > 0) && (filename.length() > index)) {
			return filename.substring(index);

		} else {
			return DEFAULT_EXTENSION;
		}
	}

	public abstract List<Rendition> safeRender(InputStreamDescriptor content, SourceFormat format, Options options)
		throws TimeoutException, RenderingException;

	/**
	 * Gets access to the properties that might be used by this {@link RenderEngine}.
	 * 
	 * @return a {@link Map} with the properties.
	 */
	public Map<String, String> getProperties() {
		return properties;
	}

	protected static InputStreamDescriptor createInputStreamDescriptor(final byte[] content, final URL url) {
		return new InputStreamDescriptor(new ByteArrayInputStream(content), url);
	}

	public static String getFileFromUrl(final URL url) {
		if (null == url) {
			return null;
		}

		return url.getFile();
	}

	protected static InputStreamDescriptor createInputStreamDescriptor(final byte[] content, final String filename) {
		URL url = filenameToUrl(filename);

		return createInputStreamDescriptor(content, url);
	}

	private static URL filenameToUrl(final String filename) {
		URL url;
		try {
			// Builds a file-protocol URL with no host and port 0; if this fails, the descriptor is
			// created with a null URL.
			url = new URL("file", null, 0, filename);
		} catch (MalformedURLException e) {
			url = null;
		}
		return url;
	}

}
