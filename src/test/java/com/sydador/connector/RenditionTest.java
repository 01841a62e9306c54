/*
 * Stores image documents through the connector and renders them with ImageRenderEngine, which is
 * set as render.engine.class. Each rendition is read back through ImageIO and described as the
 * "WxH" sizes of its pages. The first test depends on its call order: early renders fill the
 * document and render caches, and later calls with a zero time-out succeed only because those
 * caches answer. The helpers build single-page and multi-page images, store them as INVOICE
 * elements, and convert renditions into page sizes.
 */
package com.sydador.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sydador.bean.ContentStream;
import com.sydador.cache.CacheManagerSingleton;
import com.sydador.cache.DocumentCache;
import com.sydador.cache.data.HDocCacheKey;
import com.sydador.connector.formats.Format;
import com.sydador.connector.formats.TargetFormat;
import com.sydador.connector.options.Options;
import com.sydador.connector.options.OptionsBuilder;
import com.sydador.connector.options.Targets;
import com.sydador.connector.options.paging.Paging;
import com.sydador.connector.render.engine.RenderEngines;
import com.sydador.connector.renditions.Rendition;
import com.sydador.connector.renditions.exceptions.FormatNotSupportedException;
import com.sydador.connector.structures.Element;
import com.sydador.intf.SaDocInfo;
import com.sydador.structures.DocumentInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.render.ImageRenderEngine;
import testsupport.StandIn;

/**
 * J24 renditions: image documents rendered by the engine ServiceLoader finds, then its error paths.
 */
class RenditionTest {

	@TempDir
	static File temp;

	/**
	 * One connector, logged on once, is shared by both tests.
	 */
	private static SaClassicConnector alice;

	@BeforeAll
	static void logon() throws Exception {
		// Set before the connector is constructed so that it picks up this folder.
		System.setProperty("temp.folder", temp.getPath());
		final Properties settings = StandIn.settings();
		settings.setProperty("render.engine.class", ImageRenderEngine.class.getName());
		alice = new SaClassicConnectorImpl(settings);
		alice.logon("alice", "wonderland", 1, null);
	}

	@Test
	void rendersImageDocumentsAndAnswersRepeatsFromTheCaches() throws Exception {
		assertTrue(alice.hasRenderEngine());
		assertEquals(Set.of("bmp", "gif", "jpg", "png", "tif"),
				alice.getSupportedRenderSourceFormats().stream().map(Format::getExtension).collect(Collectors.toSet()));
		assertEquals(Set.of(Targets.GIF, Targets.JPG, Targets.PNG, Targets.TIFF), alice.getSupportedRenderTargetFormats());
		assertEquals(List.of(ImageRenderEngine.class.getName()), RenderEngines.getAvailableEngines());
		assertEquals(ImageRenderEngine.class, RenderEngines.loadDefault().getClass());
		assertEquals(ImageRenderEngine.class, RenderEngines.loadByClass(ImageRenderEngine.class).getClass());
		// An unknown class name yields null rather than an exception.
		assertNull(RenderEngines.loadByClassName("stubs.render.Missing"));

		final Element scan = element(image("png", 40), "scan.png").get(0);
		final Element pages = element(image("tiff", 10, 20, 30), "pages.tif").get(0);
		// A PNG 40 wide; every page the helper writes is 20 high.
		assertEquals(List.of("40x20"), sizes(render(scan, Targets.PNG)));
		// TIFF keeps all three pages in one rendition.
		assertEquals(List.of("10x20 20x20 30x20"), sizes(render(pages, Targets.TIFF)));
		// the document comes from the document cache now, one PNG for each page
		assertEquals(List.of("10x20", "20x20", "30x20"), sizes(render(pages, Targets.PNG)));
		// Paging is 1-based and inclusive: pages 2 to 3 have widths 20 and 30.
		assertEquals(List.of("20x20 30x20"), sizes(render(pages, Targets.TIFF, Paging.from(2).to(3))));
		assertEquals(List.of("20x20"), sizes(render(pages, Targets.PNG, Paging.from(2).to(2))));

		// a time-out of 0 ends any rendering: these come from the render cache
		assertEquals(List.of("40x20"), sizes(alice.getRendition(scan, timeOut(Targets.PNG).build())));
		assertEquals(List.of("10x20 20x20 30x20"), sizes(alice.getRendition(pages, timeOut(Targets.TIFF).build())));
		assertEquals(List.of("20x20 30x20"),
				sizes(alice.getRendition(pages, timeOut(Targets.TIFF).definePaging(Paging.from(2).to(3)).build())));
		// After rendering, the document cache holds each element's revision.
		final DocumentCache documents = (DocumentCache) CacheManagerSingleton.getInstance().getCache("DocumentCache");
		for (Element element : List.of(scan, pages)) {
			assertTrue(documents.contains(new HDocCacheKey(element.getDocumentId().revisionID().get(), 0)));
		}
	}

	@Test
	void refusesFormatsTheEngineLacksAndEndsRenderingAtTheTimeOut() throws Exception {
		// Both elements hold the same PNG bytes. The name "note.txt" alone makes the second
		// element unrenderable, so the source format is judged by the name.
		final List<Element> elements = element(image("png", 8), "scan.png", "note.txt");
		// PDF is not among the engine's target formats.
		assertThrows(FormatNotSupportedException.class, () -> render(elements.get(0), Targets.PDF));
		assertThrows(FormatNotSupportedException.class, () -> render(elements.get(1), Targets.PNG));
		// This document has never been rendered and no cache entry exists, so a zero time-out ends
		// the rendering.
		assertThrows(TimeoutException.class, () -> alice.getRendition(elements.get(0), timeOut(Targets.GIF).build()));
	}

	// --- helpers

	private static List<Rendition> render(Element element, TargetFormat target, Paging... paging) throws Exception {
		// Paging is optional; without it, null is passed.
		final List<Rendition> renditions = alice.getRendition(element,
				Options.newOptions(target).definePaging(paging.length == 0 ? null : paging[0]).build());
		renditions.forEach(rendition -> assertEquals(target, rendition.getTarget()));
		return renditions;
	}

	private static OptionsBuilder timeOut(TargetFormat target) {
		// A zero time-out stops any rendering at once, so only cached renditions get through.
		return Options.newOptions(target).timeOut(0, TimeUnit.MILLISECONDS);
	}

	/** Stores an INVOICE whose elements all hold the content, and returns its elements. */
	private static List<Element> element(byte[] content, String... names) throws Exception {
		final DocumentInfo document = new DocumentInfo("INVOICE");
		// The same INVOICE NUMBER is used for every document stored by this helper.
		document.setMetadata("NUMBER", "24");
		final ContentStream[] streams = new ContentStream[names.length];
		for (int i = 0; i < names.length; i++) {
			// Each name becomes one content stream with the same bytes.
			streams[i] = StandIn.content(names[i], content);
		}
		document.setContent(streams);
		final String hdoc = alice.createDocument(document).getHdoc();
		final List<Element> elements = new ArrayList<>();
		// Each element the stored document reports becomes one Element in the returned list.
		for (SaDocInfo.ElementInfo info : alice.getDocumentInfo(hdoc, true, false).getElements()) {
			elements.add(Element.buildElement("INVOICE", hdoc, info));
		}
		return elements;
	}

	/** An image of the format with one page of height 20 for each width. */
	private static byte[] image(String format, int... widths) throws Exception {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A single page is written with ImageIO.write; several pages need a write sequence, which
		// the TIFF writer supports.
		if (widths.length == 1) {
			ImageIO.write(new BufferedImage(widths[0], 20, BufferedImage.TYPE_INT_RGB), format, bytes);
			return bytes.toByteArray();
		}
		final ImageWriter writer = ImageIO.getImageWritersByFormatName(format).next();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
			writer.setOutput(out);
			// Null stream metadata; the sequence must be ended before the stream is closed.
			writer.prepareWriteSequence(null);
			for (int width : widths) {
				writer.writeToSequence(new IIOImage(new BufferedImage(width, 20, BufferedImage.TYPE_INT_RGB), null, null),
						null);
			}
			writer.endWriteSequence();
		}
		return bytes.toByteArray();
	}

	/** For each rendition (of its target's type), the sizes of its pages. */
	private static List<String> sizes(List<Rendition> renditions) throws Exception {
		final List<String> sizes = new ArrayList<>();
		for (Rendition rendition : renditions) {
			// The whole rendition is read into memory so that ImageIO can probe it for a reader.
			try (InputStream in = rendition.getStream().getInputStream();
					ImageInputStream input = ImageIO.createImageInputStream(new ByteArrayInputStream(in.readAllBytes()))) {
				final ImageReader reader = ImageIO.getImageReaders(input).next();
				// The format actually written must match the target's MIME type.
				assertTrue(List.of(reader.getOriginatingProvider().getMIMETypes())
						.contains(rendition.getTarget().getMimetype()));
				reader.setInput(input);
				final List<String> pages = new ArrayList<>();
				// getNumImages(true) scans the entire stream to count its pages.
				for (int page = 0; page < reader.getNumImages(true); page++) {
					pages.add(reader.getWidth(page) + "x" + reader.getHeight(page));
				}
				// A multi-page rendition yields one entry, for example "10x20 20x20 30x20".
				sizes.add(String.join(" ", pages));
			}
		}
		return sizes;
	}
}
