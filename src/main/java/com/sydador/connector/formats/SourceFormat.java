package com.sydador.connector.formats;

import com.google.common.base.Objects;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Class representing input formats of a render engine, via their file ending and their mime types.
 */
public class SourceFormat implements Format {

  /**
   * Equality and hash code use only this field: an engine looks a format up by its extension alone.
   */
  private String extension;
  private Set<String> mimetypes = new HashSet<String>();

  public SourceFormat(String extension, String mimetype) {
    this.extension = extension;
    this.mimetypes.add(mimetype);
  }

  public SourceFormat add(String mimetype) {
    this.mimetypes.add(mimetype);
    return this;
  }

  @Override
  public String getExtension() {
    return extension;
  }

  @Override
  public String getMimetype() {
    return mimetypes.iterator().next();
  }

  @Override
  public Set<String> getMimetypes() {
    return Collections.unmodifiableSet(mimetypes);
  }

  @Override
  public int hashCode() {
    return extension == null ? 0 : extension.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null || getClass() != obj.getClass())
      return false;
    return Objects.equal(extension, ((SourceFormat) obj).extension);
  }

  @Override
  public String toString() {
    return Objects.toStringHelper(this).add("extension", extension).add("mimetypes", mimetypes).toString();
  }

}
