package com.sydador.connector.options;

/**
 * Defines the PDF option
 * <br><br>
 * NONE: It is not specified that the output will be treated as PDF<br>
 * PDF15: The output is treated as PDF<br> 
 * PDFA: The output is generated as pdf/a document. This ensures a long term archivability of 
 * the resulting pdf file!<br>
 */
public enum PdfCompliance {
  /**
   * NONE is the default in AdditionalOptions.
   */
  PDFA, PDF15, NONE;
}
