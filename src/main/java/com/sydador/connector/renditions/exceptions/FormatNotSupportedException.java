package com.sydador.connector.renditions.exceptions;

/**
 * Exception that should be thrown in case the requested format is not
 * supported.
 * 
 */
public class FormatNotSupportedException extends RenderingException {

  /** Serial ID. */
  private static final long serialVersionUID = -8737866306367240622L;

  /** No-argument constructor. */
  public FormatNotSupportedException() {
    super();
  }

  /**
   * Constructor.
   * 
   * @param message
   *          Exception message.
   * @param cause
   *          Cause.
   */
  public FormatNotSupportedException(final String message, final Throwable cause) {
    // Every constructor passes its arguments to RenderingException unchanged, so a catch block for
    // RenderingException also catches this type with the same message and cause.
    super(message, cause);
  }

  /**
   * Constructor.
   * 
   * @param message
   *          Exception message.
   */
  public FormatNotSupportedException(final String message) {
    super(message);
  }

  /**
   * Constructor.
   * 
   * @param cause
   *          Cause.
   */
  public FormatNotSupportedException(final Throwable cause) {
    super(cause);
  }

}
