package com.zallador.estd.ebms.vo.messaging;

import com.zallador.estd.ebms.vo.VirtualObject;
import com.zallador.estd.ebms.vo.VirtualObjectException;

/**
 * Message Property Virtual Object: a name/value pair of MessageProperties or PartProperties.
 */
public class Property implements VirtualObject {
  private static final long serialVersionUID = 5127746349930261837L;
  private String name;
  private String value;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  /**
   * Returns true, so an unexpected key is skipped and the remaining keys are still read.
   */
  public boolean errorOccured(String fieldName, Object actualValue, Exception e) throws VirtualObjectException {
    return true;
  }

  public void init() throws VirtualObjectException {
  }

  public boolean variableChanged(String variableName, Object originalValue, Object value) throws VirtualObjectException {
    return true;
  }
}
