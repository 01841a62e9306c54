package com.sydador.connector.options;

import com.sydador.connector.formats.SourceFormat;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Explicit definition of source formats. Is combined with {@link SourceFormat}.
 */
public final class Sources {
  
  private Sources(){}
    
  /** Definition of source formats by their extension */
  public static Set<SourceFormat> defineAs(final SourceFormat...format) {
    // Each call returns a new mutable set, with duplicates collapsed by SourceFormat equality.
    return new HashSet<SourceFormat>(Arrays.asList(format));
  }
  
}
