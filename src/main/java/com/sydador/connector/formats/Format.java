package com.sydador.connector.formats;

import java.util.Set;

/**
 * Format defining various formats that can be rendered via Sydador Universal Converter
 */
public interface Format {
  
  /** Get file ending of this format */
  public String getExtension();

  /** Get MimeType for this format */
  public String getMimetype();  

  /** Get a set of mime types for this format */
  public Set<String> getMimetypes();

}
