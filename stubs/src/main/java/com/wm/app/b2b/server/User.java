// Stands in for the integration server host (not product code).
package com.wm.app.b2b.server;

/** A server user. */
public class User {
}
