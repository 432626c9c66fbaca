// Stands in for the integration server host (not product code).
package com.wm.lang.flow;

/** The root step of a flow service; the stand-in runs no flow services. */
public abstract class FlowRoot {
}
