/*
 * Serializable bean copy of a SourceFormat holding its extension and mime types, with
 * fromSourceFormat and toSourceFormat converting in each direction. The setters let a serializer
 * fill the fields before toSourceFormat rebuilds the format.
 */
package com.sydador.connector.formats.serializable;

import com.sydador.common.lang.format.ToStringFormatter;
import com.sydador.connector.formats.SourceFormat;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Serializable version of {@link SourceFormat}
 */
public class SerializableSourceFormat implements Serializable {

  private static final long serialVersionUID = 8635054015444746455L;
  private String extension;
  private Set<String>    mimetypes  = new HashSet<String>();
  
  /** Get file extension of source */
  public String getExtension() {
    return extension;
  }
  
  public void setExtension(String extension) {
    this.extension = extension;
  }
  
  /** Get mime types of source */
  public Set<String> getMimetypes() {
    return mimetypes;
  }

  public void setMimetypes(Set<String> mimetypes) {
    this.mimetypes = mimetypes;
  }
  
  public static SerializableSourceFormat fromSourceFormat(SourceFormat sourceFormat) {
    SerializableSourceFormat result = new SerializableSourceFormat();
    result.setExtension(sourceFormat.getExtension());
    // Stores the returned set itself, without copying it here.
    result.setMimetypes(sourceFormat.getMimetypes());
    return result;
  }
  
  public SourceFormat toSourceFormat() {
    // The first mime type seeds the constructor and the rest are added one by one; an empty set
    // makes next() throw NoSuchElementException, and which entry goes first follows the set's
    // iteration order.
    Iterator<String> iterator = mimetypes.iterator();
    SourceFormat sourceFormat = new SourceFormat(this.extension, iterator.next());
    while (iterator.hasNext()) {
      sourceFormat.add(iterator.next());
    }
    return sourceFormat;    
  }
  
  @Override
  public String toString() {
    return ToStringFormatter.format(getClass(), null, "extension", this.extension, "mimetypes", this.mimetypes);
  }
}
