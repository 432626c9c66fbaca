// Stands in for the integration server host (not product code): the pending HTTP response of an Axis2 request.
package com.wm.app.b2b.server.wss;

import org.apache.axis2.transport.OutTransportInfo;

public class AxisHttpResponseAdapter implements OutTransportInfo {
  private int status;
  private String contentType;

  /** Status set by the service; 0 when none was set. */
  public int getStatus() {
    return status;
  }

  public void setStatus(int status, String reason) {
    this.status = status;
  }

  public String getContentType() {
    return contentType;
  }

  @Override
  public void setContentType(String contentType) {
    this.contentType = contentType;
  }
}
