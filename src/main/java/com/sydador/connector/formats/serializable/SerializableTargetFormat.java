/*
 * Serializable bean copy of a TargetFormat carrying extension, mime types and TargetFormatType,
 * converted by fromTargetFormat and toTargetFormat. The setters let a deserializer fill the fields
 * before toTargetFormat rebuilds a TargetFormat with the same type.
 */
package com.sydador.connector.formats.serializable;

import com.sydador.common.lang.format.ToStringFormatter;
import com.sydador.connector.formats.TargetFormat;
import com.sydador.connector.formats.TargetFormatType;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Serializable version of {@link TargetFormat}
 */
public class SerializableTargetFormat implements Serializable {

  private static final long serialVersionUID = 1L;

  private String extension;
  private Set<String> mimetypes = new HashSet<String>();
  private TargetFormatType targetFormatType;
  
  public String getExtension() {
    return extension;
  }
  
  public void setExtension(String extension) {
    this.extension = extension;
  }
  
  public Set<String> getMimetypes() {
    return mimetypes;
  }

  public void setMimetypes(Set<String> mimetypes) {
    this.mimetypes = mimetypes;
  }
  
  public TargetFormatType getTargetFormatType() {
    return targetFormatType;
  }
  
  public void setTargetFormatType(TargetFormatType targetFormatType) {
    this.targetFormatType = targetFormatType;
  }
  
  public static SerializableTargetFormat fromTargetFormat(TargetFormat targetFormat) {
    SerializableTargetFormat result = new SerializableTargetFormat();
    result.setExtension(targetFormat.getExtension());
    // TargetFormat.getMimetypes yields a read-only view, so after this call the set held here
    // follows the source format and rejects changes made through getMimetypes until setMimetypes
    // replaces it.
    result.setMimetypes(targetFormat.getMimetypes());
    result.setTargetFormatType(targetFormat.getType());
    return result;
  }
  
  public TargetFormat toTargetFormat() {
    // Rebuilds by passing the first mime type to the constructor and adding the rest; an empty set
    // makes next() throw NoSuchElementException. The result equals the original whenever
    // extensions match, since TargetFormat equality uses only the extension.
    Iterator<String> iterator = mimetypes.iterator();
    TargetFormat targetFormat = new TargetFormat(this.extension, targetFormatType, iterator.next());
    while (iterator.hasNext()) {
      targetFormat.add(iterator.next());
    }
    return targetFormat;    
  }
  
  @Override
  public String toString() {
    return ToStringFormatter.format(getClass(), null, "extension", this.extension, "targetFormatType", this.targetFormatType,"mimetypes", this.mimetypes);
  }
  
}
