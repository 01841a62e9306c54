/*
 * Stand-in for a render engine plug-in (test classpath only), found by ServiceLoader through
 * META-INF/services/com.sydador.connector.render.engine.RenderEngine: converts images with the
 * JDK's ImageIO. Sources png, jpg, gif, bmp, tif; targets the formats of Targets that ImageIO
 * writes (png, jpg, gif, tiff). The options' paging picks the pages of a multi-page source (a
 * TIFF), all of them without paging. A multi-page target gives one file holding the pages, a
 * single-page target one file per page. A rendition names its page when it holds one page, and is
 * complete when it holds every page of the source.
 */
package stubs.render;

import com.sydador.common.io.InputStreamDescriptor;
import com.sydador.connector.formats.SourceFormat;
import com.sydador.connector.formats.TargetFormat;
import com.sydador.connector.formats.TargetFormatType;
import com.sydador.connector.options.Options;
import com.sydador.connector.options.Sources;
import com.sydador.connector.options.Targets;
import com.sydador.connector.render.engine.BaseRenderEngine;
import com.sydador.connector.renditions.Rendition;
import com.sydador.connector.renditions.Renditions;
import com.sydador.connector.renditions.WrappedFile;
import com.sydador.connector.renditions.exceptions.RenderingException;
import com.sydador.connector.renditions.util.TemporaryFileManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

public final class ImageRenderEngine extends BaseRenderEngine {

	private static final Set<SourceFormat> SOURCES = Sources.defineAs(new SourceFormat("png", "image/png"),
			new SourceFormat("jpg", "image/jpeg"), new SourceFormat("gif", "image/gif"),
			new SourceFormat("bmp", "image/bmp"), new SourceFormat("tif", "image/tiff"));

	private static final Set<TargetFormat> TARGETS = Targets.defineAs(Targets.PNG, Targets.JPG, Targets.GIF,
			Targets.TIFF);

	@Override
	public Set<SourceFormat> getSupportedSourceFormats() {
		return SOURCES;
	}

	@Override
	public Set<TargetFormat> getSupportedTargetFormats() {
		return TARGETS;
	}

	@Override
	public List<Rendition> safeRender(InputStreamDescriptor content, SourceFormat format, Options options)
			throws RenderingException {
		final String filename = getFileFromUrl(content.getUrl());
		final TargetFormat target = options.getTargetFormat();
		try {
			final List<BufferedImage> all = read(content);
			final TreeSet<Integer> numbers = new TreeSet<>();
			if (options.renderWholeDocument()) {
				for (int page = 1; page <= all.size(); page++) {
					numbers.add(page);
				}
			} else {
				numbers.addAll(options.getPaging().getAllPages());
			}
			final List<BufferedImage> pages = new ArrayList<>();
			final List<WrappedFile> files = new ArrayList<>();
			for (int page : numbers) {
				pages.add(all.get(page - 1));
				if (target.getType() != TargetFormatType.MULTI_PAGE) {
					files.add(new WrappedFile(write(target, List.of(all.get(page - 1))), page, all.size() == 1));
				}
			}
			if (target.getType() == TargetFormatType.MULTI_PAGE) {
				final int page = numbers.size() == 1 ? numbers.first() : -1;
				files.add(new WrappedFile(write(target, pages), page, numbers.size() == all.size()));
			}
			return Renditions.create(filename, target, files.toArray(new WrappedFile[0]));
		} catch (IOException e) {
			throw new RenderingException("Cannot render " + filename + " as " + target.getExtension() + ".", e);
		}
	}

	/**
	 * Reads the whole content (so that a cache's copy of it is complete) and decodes all its pages.
	 */
	private static List<BufferedImage> read(InputStreamDescriptor content) throws IOException, RenderingException {
		final byte[] bytes;
		try (InputStream in = content.getInputStream()) {
			bytes = in.readAllBytes();
		}
		try (ImageInputStream input = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
			final Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
			if (!readers.hasNext()) {
				throw new RenderingException("The content is no image that ImageIO reads.");
			}
			final ImageReader reader = readers.next();
			try {
				reader.setInput(input);
				final List<BufferedImage> pages = new ArrayList<>();
				for (int page = 0; page < reader.getNumImages(true); page++) {
					pages.add(reader.read(page));
				}
				return pages;
			} finally {
				reader.dispose();
			}
		}
	}

	/** Writes the images into a new temporary file, as a sequence when there are several. */
	private static File write(TargetFormat target, List<BufferedImage> images) throws IOException {
		final File file = TemporaryFileManager.createTempFile("rendition", "." + target.getExtension());
		final ImageWriter writer = ImageIO.getImageWritersByFormatName(target.getExtension()).next();
		try (ImageOutputStream output = ImageIO.createImageOutputStream(file)) {
			writer.setOutput(output);
			if (images.size() == 1) {
				writer.write(opaque(target, images.get(0)));
			} else {
				writer.prepareWriteSequence(null);
				for (BufferedImage image : images) {
					writer.writeToSequence(new IIOImage(opaque(target, image), null, null), null);
				}
				writer.endWriteSequence();
			}
		} finally {
			writer.dispose();
		}
		return file;
	}

	/** JPEG has no alpha channel: such an image is drawn onto an RGB one first. */
	private static BufferedImage opaque(TargetFormat target, BufferedImage image) {
		if (!Targets.JPG.equals(target) || !image.getColorModel().hasAlpha()) {
			return image;
		}
		final BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		rgb.createGraphics().drawImage(image, 0, 0, null);
		return rgb;
	}
}
