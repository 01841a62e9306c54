/*
 * Holds output adjustments such as resolution, colour depth, image size, PDF compliance, a
 * watermark file and free-form options, built through AdditionalOptionsBuilder. The builder writes
 * straight into the one AdditionalOptions it creates, and build returns that same object, so
 * builder calls made after build still change the built options. Fields never set keep the
 * defaults given below.
 */
package com.sydador.connector.options;

import com.sydador.common.lang.format.ToStringFormatter;

import java.util.Collections;
import java.util.Map;

/**
 * Class that provides possibility of alternation of properties of the output format.
 * As example is it possible to define largest size of image or optimization of PdfCompliance.
 */
public class AdditionalOptions {
  
  private static final int         DEFAULT_DPI              = 200;
  private static final int         DEFAULT_BPP              = 24;
  private PdfCompliance            pdfCompliance     = PdfCompliance.NONE;
  private int                      dpi               = DEFAULT_DPI;
  private int                      bpp               = DEFAULT_BPP;
  /**
   * Both dimensions stay -1 unless imageWidthAndHeight is called.
   */
  private int                      imageHeight       = -1;
  private int                      imageWidth        = -1;
  private String                   watermarkFile     = null;
  /**
   * The default is the shared immutable empty map, so putting into getGenericOptions on a default
   * instance throws UnsupportedOperationException.
   */
  private Map<String, Object>      genericOptions    = Collections.<String, Object> emptyMap();
  
  protected AdditionalOptions() {}
  
  public static AdditionalOptionsBuilder newAdditionalOptions() {
    return new AdditionalOptionsBuilder();
  }
  
  public PdfCompliance getPdfCompliance() {
    return pdfCompliance;
  }
  
  /** Get DPI */
  public int getDpi() {
    return dpi;
  }
  
  /** Get BPP */
  public int getBpp() {
    return bpp;
  }
  
  public int getImageHeight() {
    return imageHeight;
  }
  
  public int getImageWidth() {
    return imageWidth;
  }
  
  public String getWatermarkFile() {
    return watermarkFile;
  }
  
  /** Allows setting arbitrary attribute value pairs for derivates */
  public Map<String, Object> getGenericOptions() {
    return genericOptions;
  }

  @Override
  public String toString() {
    return ToStringFormatter.format(getClass(), null, "bpp", bpp, "dpi", dpi, "imageHeight", imageHeight, "imageWidth", imageWidth, "pdfCompliance", pdfCompliance, "watermarkFile", watermarkFile, "genericOptions", genericOptions);
  }
  
  public static class AdditionalOptionsBuilder {
    /**
     * Repeated calls to the same setter overwrite the field, so the last value wins.
     */
    private AdditionalOptions options = new AdditionalOptions();
    
    protected AdditionalOptionsBuilder() {}
    
    public AdditionalOptionsBuilder bpp(int bpp) {
      options.bpp = bpp;
      return this;
    }
    
    public AdditionalOptionsBuilder dpi(int dpi) {
      options.dpi = dpi;
      return this;
    }
    
    public AdditionalOptionsBuilder pdfCompliance(PdfCompliance pdfCompliance) {
      options.pdfCompliance = pdfCompliance;
      return this;
    }
    
    public AdditionalOptionsBuilder watermarkFile(String watermarkFile) {
      options.watermarkFile = watermarkFile;
      return this;
    }
    
    /**
     * Parameters come width first while the fields are assigned height first; both are always set
     * together, so one cannot be changed without the other.
     */
    public AdditionalOptionsBuilder imageWidthAndHeight(int imageWidth, int imageHeight) {
      options.imageHeight = imageHeight;
      options.imageWidth = imageWidth;
      return this;
    }

    public AdditionalOptionsBuilder genericOptions(Map<String, Object> genericOptions) {
      // Stores the caller's map by reference, so later changes to that map show in the options.
      options.genericOptions = genericOptions;
      return this;
    }

    public AdditionalOptions build() {
      return options;
    }
  }
  
}
