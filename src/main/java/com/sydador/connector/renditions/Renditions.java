package com.sydador.connector.renditions;

import com.sydador.connector.formats.TargetFormat;
import com.sydador.connector.renditions.util.TemporaryFileManager;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a collection of {@link Rendition} objects. Clients of a {@link Rendition} are expected to use this class as
 * a creator.
 * 
 */
public final class Renditions {

	private Renditions() {
	};

	/**
	 * Creates one or more {@link Rendition}s from a list of {@link WrappedFile}
	 * objects and a {@link TargetFormat}.
	 * 
	 * @param originalFilename
	 *            the original filename to create the rendition name.
	 * @param target
	 *            the {@link TargetFormat}.
	 * @param files
	 *            the {@link WrappedFile}s
	 * @return a {@link List} of {@link Rendition}s.
	 */
	public static List<Rendition> create(final String originalFilename, final TargetFormat target, final WrappedFile... files)
		throws FileNotFoundException {
		// A null array yields an empty list. A null element fails at wrapped.getFile().
		List<Rendition> renditions = new ArrayList<Rendition>();

		if (files != null) {
			int counter = 1;
			for (WrappedFile wrapped : files) {
				// Every file is registered with TemporaryFileManager before its rendition is
				// built.
				TemporaryFileManager.register(wrapped.getFile());
				// counter is the 1-based array position, not WrappedFile.getPage. With a pdf
				// target, "report.doc" gives "report_page1.pdf", then "report_page2.pdf".
				final String transformedFileName = transformFileName(originalFilename, counter++, target);
				FileSystemRendition rendition = instantiateRendition(target, wrapped, transformedFileName);
				renditions.add(rendition);
			}
		}

		return renditions;
	}

	/**
	 * Creates a single {@link Rendition} from the passed {@link WrappedFile} and {@link TargetFormat}.
	 * 
	 * @param originalFilename
	 *            the original filename to create the rendition name.
	 * @param target
	 *            the {@link TargetFormat}.
	 * @param file
	 *            the {@link WrappedFile}
	 * @return a list containing a single {@link Rendition}.
	 */
	public static List<Rendition> create(final String originalFilename, final TargetFormat target, final WrappedFile file)
		throws FileNotFoundException {
		// Delegates to the array form, so even a single rendition gets the "_page1" suffix.
		WrappedFile[] files = { file };
		return create(originalFilename, target, files);
	}

	private static FileSystemRendition instantiateRendition(final TargetFormat target, final WrappedFile file,
		final String transformedFileName) {
		FileSystemRendition rendition = new FileSystemRendition();
		rendition.setTarget(target);
		rendition.setFilename(transformedFileName);
		rendition.setFile(file);
		return rendition;
	}

	public static String transformFileName(final String originalFilename, final TargetFormat target) {
		final int index = originalFilename.lastIndexOf(".");
		String result = originalFilename;
		// index > 0 keeps a leading-dot name whole: ".cfg" gives ".cfg.pdf" for a pdf target. A
		// name without a dot just gets the extension appended. A null name throws
		// NullPointerException.
		if (index > 0) {
			result = originalFilename.substring(0, index);
		}

		return result + "." + target.getExtension();
	}

	public static String transformFileName(final String originalFilename, final int page, final TargetFormat target) {
		final int index = originalFilename.lastIndexOf(".");
		String result = originalFilename;
		if (index > 0) {
			result = originalFilename.substring(0, index);
		}

		// For example, "a.b.doc" with page 3 and a pdf target gives "a.b_page3.pdf".
		return result + "_page" + page + "." + target.getExtension();
	}
}
