/*
 * Describes one output format as an extension, a TargetFormatType and one or more mime types, with
 * add chaining extra mime types onto the same object after construction. Identity rests on the
 * extension alone: equals and hashCode ignore type and mime types, so two formats sharing an
 * extension are treated as one in a set.
 */
package com.sydador.connector.formats;

import com.google.common.base.Objects;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Class representing output formats, where auxiliary utility method creates all existing formats 
 * via their file ending and their appropriate mime type.
 */
public class TargetFormat implements Format {

  private String extension;
  private TargetFormatType type;
  /**
   * A HashSet keeps no insertion order, and a repeated mime type is stored only once.
   */
  private Set<String> mimetypes        = new HashSet<String>();

  public TargetFormat(String extension, TargetFormatType type, String mimetype) {
    this.extension = extension;
    this.mimetypes.add(mimetype);
    this.type = type;
  }

  public TargetFormat add(String mimetype) {
    this.mimetypes.add(mimetype); 
    return this;
  }
  
  @Override
  public String getExtension() {
    return extension;
  }
  
  public TargetFormatType getType() {
    return type;
  }

  @Override
  public String getMimetype() {
    // Returns whichever entry the HashSet iterates first; with several mime types this need not be
    // the one given to the constructor.
    return mimetypes.iterator().next();
  }

  @Override
  public Set<String> getMimetypes() {
    // Read-only view over the live set, so later add calls show through it.
    return Collections.unmodifiableSet(mimetypes);
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result
        + ((extension == null) ? 0 : extension.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    TargetFormat other = (TargetFormat) obj;
    if (extension == null) {
      if (other.extension != null)
        return false;
    } else if (!extension.equals(other.extension))
      return false;
    return true;
  }

  @Override
  public String toString() {
    return Objects.toStringHelper(this).add("extension", extension).add("mimetypes", mimetypes).toString();
  }
  
}
