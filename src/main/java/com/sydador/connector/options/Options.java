package com.sydador.connector.options;

import com.sydador.common.lang.format.ToStringFormatter;
import com.sydador.connector.formats.TargetFormat;
import com.sydador.connector.options.paging.Paging;

import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Class that provides all options that are set for conversion, that is target format, resolution, 
 * ranges of pages and others. Options do not provide properties of output format. 
 */
public class Options {

  /** Default target format of converted file */
  public static final TargetFormat DEFAULT_TARGET      = Targets.PDF;
  /** Default timeout of the conversion */
  public static final TimeOut      DEFAULT_TIMEOUT     = new TimeOut(60, TimeUnit.SECONDS);

  /**
   * The builder always overwrites this with its constructor argument, which may be null.
   */
  private TargetFormat             target              = Targets.PDF;
  private TimeOut                  timeOut             = DEFAULT_TIMEOUT;
  /**
   * Null means the whole document is rendered, as renderWholeDocument() reports.
   */
  private Paging                   optionsPaging       = null;

  private RedactionMode            redactions          = RedactionMode.NONE;

  /**
   * Unless additionalOptions() is called, this gives 200 DPI, 24 BPP, no PDF compliance, and width
   * and height of -1.
   */
  private AdditionalOptions        additionalOptions   = new AdditionalOptions();

  protected Options() {}

  /** Should the whole document be rendered */
  public boolean renderWholeDocument() {
    return optionsPaging == null;
  }

  public Paging getPaging() {
    return optionsPaging;
  }

  public TargetFormat getTargetFormat() {
    return target;
  }

  public RedactionMode getRedactions() {
    return redactions;
  }

  public TimeOut getTimeOut() {
    return timeOut;
  }
  
  public AdditionalOptions getAdditionalOptions() {
    return additionalOptions;
  }

  /** Returns the page to render (if a paging object is set containing only one page to render) */
  public int getPageToRender() {
    // Gives -1 unless paging is set and getAllPages() holds exactly one page. For example, {3}
    // yields 3 while {3, 4} yields -1.
    int result = -1;
    if(optionsPaging != null) {
      // look for specific pages - if only one page is set, return this page
      Set<Integer> allPages = optionsPaging.getAllPages();
      if(allPages.size() == 1) {
        result = allPages.iterator().next();
      }
    }
    return result;
  }

  @Override
  public String toString() {
    return ToStringFormatter.format(getClass(), null, "optionsPaging", optionsPaging, "target", target, "timeOut", timeOut, "additionalOptions", additionalOptions);
  }

  public static BuilderChain newOptions(TargetFormat target) {
    return new BuilderChain(target);
  }

  /**
   * build() returns the single Options instance the chain writes into, so builder calls after
   * build() change options already returned.
   */
  public static class BuilderChain implements OptionsBuilder {
    private Options options = new Options();

    public BuilderChain(TargetFormat target) {
      this.options.target = target;
    }

    @Override
    public OptionsBuilder timeOut(long timeOut, TimeUnit timeUnit) {
      this.options.timeOut = new TimeOut(timeOut, timeUnit);
      return this;
    }

    @Override
    public OptionsBuilder additionalOptions(AdditionalOptions additionalOptions) {
      this.options.additionalOptions = additionalOptions;
      return this;
    }

    @Override
    public OptionsBuilder definePaging(Paging paging) {
      this.options.optionsPaging = paging;
      return this;
    }

    @Override
    public Options build() {
      return options;
    }
  }

}
