package com.sydador.connector.options;

import com.sydador.connector.formats.TargetFormat;
import com.sydador.connector.formats.TargetFormatType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Explicit definition of output formats. Is combined with {@link TargetFormat}.
 */
public final class Targets {

  /** PDF standard */
  public static final TargetFormat PDF                 = new TargetFormat("pdf", TargetFormatType.MULTI_PAGE, "application/pdf");
  /** JPG Standard */
  public static final TargetFormat JPG                 = new TargetFormat("jpg", TargetFormatType.SINGLE_PAGE, "image/jpeg");
  /** GIF standard */
  public static final TargetFormat GIF                 = new TargetFormat("gif", TargetFormatType.SINGLE_PAGE, "image/gif");
  /** TIFF standard */
  public static final TargetFormat TIFF                = new TargetFormat("tiff", TargetFormatType.MULTI_PAGE, "image/tiff");
  /** Portable Network Graphics format */
  public static final TargetFormat PNG                 = new TargetFormat("png", TargetFormatType.SINGLE_PAGE, "image/png");
  /** Text and media tag of HTML definition */
  public static final TargetFormat HTML                = new TargetFormat("html", TargetFormatType.DEFAULT, "text/html");
  /** MHT standard */
  public static final TargetFormat MHTML               = new TargetFormat("mht", TargetFormatType.MULTI_PAGE, "message/rfc822").add("multipart/related");
  /** Book format for ebook readers */
  public static final TargetFormat EPUB                = new TargetFormat("epub", TargetFormatType.MULTI_PAGE, "application/xhtml+xml").add("application/epub+zip");
  /** Standard for vector graphics Img */
  public static final TargetFormat SVG                 = new TargetFormat("svg", TargetFormatType.DEFAULT, "image/svg+xml").add("image/svg");

  /** Default Targets if no format is explicitly set */
  public static final Set<TargetFormat> DEFAULT_TARGETS = Targets.defineAs(PDF, TIFF, PNG);

  /**
   * The constants above are shared mutable instances, and add() on any of them changes it for all
   * callers. DEFAULT_TARGETS must stay declared after PDF, TIFF and PNG, because static fields
   * initialize in order and an earlier declaration would put nulls in the set.
   */
  private Targets() {}

  /** Explicit definition of target formats by their extension */
  public static Set<TargetFormat> defineAs(final TargetFormat... format) {
    // Duplicates collapse by extension, since TargetFormat equality uses only that. Each call
    // returns a new mutable HashSet.
    return new HashSet<TargetFormat>(Arrays.asList(format));
  }
  
}
