package com.sydador.connector.options;

/**
 * Describes RedactionMode WHILE conversion
 * 
 * NONE: no redactions will be delivered
 * SEPARATE: redactions will be provided in separate json format
 * RENDERED: only redacted document will be provided
 */
public enum RedactionMode {

  /**
   * NONE is the default in Options.
   */
  NONE, SEPARATE, RENDERED;

}
