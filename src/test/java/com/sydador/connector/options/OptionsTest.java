/*
 * Checks the Options builder. A target format alone gives whole-document rendering with the
 * default timeout and default additional options. A paging narrows what is rendered. A timeout and
 * an AdditionalOptions set on the builder come back unchanged from the built Options.
 */
package com.sydador.connector.options;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sydador.connector.options.paging.Paging;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The rules that rendering rests on: building options, their paging and additional options.
 */
class OptionsTest {

	@Test
	void defaultsRenderTheWholeDocument() {
		final Options options = Options.newOptions(Targets.PNG).build();
		assertSame(Targets.PNG, options.getTargetFormat());
		assertTrue(options.renderWholeDocument());
		// -1 means no single page is chosen, matching renderWholeDocument being true.
		assertEquals(-1, options.getPageToRender());
		assertSame(Options.DEFAULT_TIMEOUT, options.getTimeOut());
		assertEquals(200, options.getAdditionalOptions().getDpi());
		assertEquals(-1, options.getAdditionalOptions().getImageWidth());
	}

	@Test
	void pagingGivesOnePageOnlyWhenOneIsSet() {
		// A range from 3 to 3 is one page, so getPageToRender reports 3 and whole-document
		// rendering is off.
		final Options single = Options.newOptions(Targets.PNG).definePaging(Paging.from(3).to(3)).build();
		assertFalse(single.renderWholeDocument());
		assertEquals(3, single.getPageToRender());

		final Paging ranges = Paging.from(2).to(4);
		final Options several = Options.newOptions(Targets.PNG).definePaging(ranges).build();
		assertEquals(Set.of(2, 3, 4), several.getPaging().getAllPages());
		// With pages 2 to 4 no single page applies, so getPageToRender stays -1 and the pages are
		// read from getPaging instead.
		assertEquals(-1, several.getPageToRender());

		// Pages count from 1, and a range may not end before it starts.
		assertThrows(IllegalArgumentException.class, () -> Paging.from(0));
		assertThrows(IllegalArgumentException.class, () -> Paging.from(5).to(4));
	}

	@Test
	void timeOutAndAdditionalOptionsAreKept() {
		final AdditionalOptions additional = AdditionalOptions.newAdditionalOptions().dpi(96)
				.imageWidthAndHeight(640, 480).pdfCompliance(PdfCompliance.values()[0]).build();
		final Options options = Options.newOptions(Targets.PDF).timeOut(5, TimeUnit.SECONDS)
				.additionalOptions(additional).build();
		assertEquals(5, options.getTimeOut().getTimeOut());
		assertEquals(TimeUnit.SECONDS, options.getTimeOut().getTimeUnit());
		assertEquals(640, options.getAdditionalOptions().getImageWidth());
		assertEquals(480, options.getAdditionalOptions().getImageHeight());
		assertEquals(96, options.getAdditionalOptions().getDpi());
	}
}
