package com.zallador.estd.ebms.vo.messaging;

import com.zallador.estd.ebms.vo.VirtualObject;
import com.zallador.estd.ebms.vo.VirtualObjectException;

import java.util.Arrays;

/**
 * Message PartProperties Virtual Object. <p/>
 *
 */

public class PartInfo implements VirtualObject {
  private static final long serialVersionUID = -451423880109584984L;
  private String id;
  private String type;
  private String schemaLocation;
  private String schemaVersion;
  private String schemaNamespace;
  private String Description;
  private Property[] property;
  private boolean isCompressionEnabled;
  private boolean isGZipError;

  public final static String PART_TYPE_MIME_PART = "MIME PART";
  public final static String PART_TYPE_SOAP_BODY = "SOAP BODY";
  public final static String PART_TYPE_EXTERNAL_REF = "EXTERNAL REFERENCE";
  /**
   * These prefixes decide how getPartInfo classifies an href and how much of it it strips.
   */
  public final static String CONTENT_ID_URI_PREFIX = "cid:";
  public final static String XML_FRAGMENT_ID_PREFIX = "#";

  /**
   * @return Returns the id.
   */
  public String getId() {
    return id;
  }

  /**
   * @param value The id to set.
   */
  public void setId(String value) {
    id = value;
  }

  /**
   * @return Returns the type.
   */
  public String getType() {
    return type;
  }

  /**
   * @param value The type to set.
   */
  public void setType(String value) {
    type = value;
  }

  /**
   * @return Returns the schemaLocation.
   */
  public String getSchemaLocation() {
    return schemaLocation;
  }

  /**
   * @param value The schemaLocation to set.
   */
  public void setSchemaLocation(String value) {
    schemaLocation = value;
  }

  /**
   * @return Returns the schemaVersion.
   */
  public String getSchemaVersion() {
    return schemaVersion;
  }

  /**
   * @param value The schemaVersion to set.
   */
  public void setSchemaVersion(String value) {
    schemaVersion = value;
  }

  /**
   * @return Returns the schemaNamespace.
   */
  public String getSchemaNamespace() {
    return schemaNamespace;
  }

  /**
   * @param value The schemaNamespace to set.
   */
  public void setSchemaNamespace(String value) {
    schemaNamespace = value;
  }

  /**
   * @return Returns the description.
   */
  public String getDescription() {
    return Description;
  }

  /**
   * @param description the description to set.
   */
  public void setDescription(String description) {
    Description = description;
  }

  /**
   * @return Returns the property.
   */
  public Property[] getProperty() {
    return property;
  }

  /**
   * @param value The property to set.
   */
  public void setProperty(Property[] value) {
    property = value;
  }

  /**
   * @return Returns the isCompressionEnabled.
   */
  public boolean isCompressionEnabled() {
    return isCompressionEnabled;
  }

  /**
   * @param compressionType The isCompressionEnabled to set.
   */
  public void setIsCompressionEnabled(String compressionType) {
    // Only "application/gzip", in any case, enables compression. Any other value, null included,
    // disables it but leaves an existing CompressionType property in place.
    if(compressionType != null && compressionType.equalsIgnoreCase("application/gzip")){
      isCompressionEnabled = true;
      addCompressionProperty();
    } else {
      isCompressionEnabled = false;
    }
  }

  /**
   * While setting the <b>isCompressionEnabled</b> field as true we need to add
   * <b>CompressionType</b> property automatically. But if it is already present
   * from inbound message, it must not be overridden.
   */
  private void addCompressionProperty() {
    // An existing CompressionType, whatever its value, is kept.
    if(getCompressionType() == null){
      Property prop = new Property();
      prop.setName("CompressionType");
      prop.setValue("application/gzip");

      if(property == null){
        property = new Property[1];
        property[0] = prop;
      } else {
        // The array grows by one, for example length 2 to 3 with the new entry at index 2. Arrays
        // handed out earlier do not see the addition.
        int i = property.length;
        Property tempProperty[] = Arrays.copyOf(property,i+1);
        // The field must point at the copy before the new slot is written, otherwise index i is
        // out of bounds.
        setProperty(tempProperty);
        property[i] = prop;
      }
    }
  }

  /**
   * @return Returns the compression type, or null if none is set.
   */
  public String getCompressionType() {
    String compressionType = null;
    if(property != null){
      for(Property prop : property){
        // The first match, compared case-insensitively, wins.
        if(prop.getName().equalsIgnoreCase("CompressionType")){
          compressionType = prop.getValue();
          break;
        }
      }
    }
    return compressionType;
  }

  /**
   * @return Returns the character set, utf-8 by default.
   */
  public String getCharacterSet() {
    // With no CharacterSet property the default is used. A matching property with a null value
    // yields null.
    String characterSet = "utf-8";
    if(property != null){
      for(Property prop : property){
        if(prop.getName().equalsIgnoreCase("CharacterSet")){
          characterSet = prop.getValue();
          break;
        }
      }
    }
    return characterSet;
  }
  /**
   * @return Returns the MIME type, application/xml by default.
   */
  public String getMimeType() {
    // With no MimeType property the default is used, and the first case-insensitive match wins.
    String mimeType = "application/xml";
    if(property != null){
      for(Property prop : property){
        if(prop.getName().equalsIgnoreCase("MimeType")){
          mimeType = prop.getValue();
          break;
        }
      }
    }
    return mimeType;
  }

  /**
   * Method is to return the list of Property Names.
   *
   * @return String[] -- Array of Property Names
   */
  public String[] getPropertyNames() {
    // Names and values come back in the same order, so getPropertyNames and getPropertyValues can
    // be paired by index.
    if(property != null && property.length > 0) {
      String[] propertyNames = new String[property.length];
      int i = 0;
      for(Property entry : property) {
        propertyNames[i++] = entry.getName();
      }
      return propertyNames;
    } else {
      return new String[0];
    }
  }

  /**
   * Method is to return the array of Values.
   *
   * @return String[] -- Array of Property Values
   */
  public String[] getPropertyValues() {
    if(property != null && property.length > 0) {
      String[] propertyValues = new String[property.length];
      int i = 0;
      for(Property entry : property) {
        propertyValues[i++] = entry.getValue();
      }
      return propertyValues;
    } else {
      return new String[0];
    }
  }


  /**
   * @param fieldName Name of the field
   * @param actualValue Actual Value of the field when this method is called during set operation
   * @param e Exception occurred during set operation
   * @return true, if the exception was successfully handled, otherwise return false.
   */
  public boolean errorOccured(String fieldName, Object actualValue, Exception e) throws VirtualObjectException {
    // Set errors are never handled here.
    return false;
  }

  /**
   * @throws VirtualObjectException This method is called before a new AutoClean object is instantiated.
   */
  public void init() throws VirtualObjectException {
  }

  /**
   * This notifies the virtual object that the variable changed in the pipeline.
   *
   * @param pipelineVariableName The pipeline variable name.
   * @param originalValue The original value.
   * @param value The current value.
   * @return true if the variable is handled successfully, otherwise return false.
   * @throws VirtualObjectException in case of any error
   */
  public boolean variableChanged(String pipelineVariableName, Object originalValue, Object value)
      throws VirtualObjectException {
    // Every pipeline change is reported as handled.
    return true;
  }

  /**
   * @return true if a GZip error occurred
   */
  public boolean isGZipError() {
    // Only records the flag; nothing in this class sets it.
    return isGZipError;
  }

  /**
   * @param isGZipError whether a GZip error occurred
   */
  public void setGZipError(boolean isGZipError) {
    this.isGZipError = isGZipError;
  }
}
