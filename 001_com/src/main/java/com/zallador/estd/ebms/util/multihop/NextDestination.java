package com.zallador.estd.ebms.util.multihop;

/**
 * 
 *         Holds the destination and routing mode returned by the routing function.
 * 
 */
public class NextDestination {

	public String destination;
	public String routingMode;

	@Override
	public String toString() {
		return "NextDestination [destination=" + destination + ", routingMode="
				+ routingMode + "]";
	}

	/**
	 * Package-private, so only classes in the multihop package, such as RoutingFunction, create
	 * instances.
	 */
	NextDestination(String destination, String mode) {

		this.destination = destination;
		this.routingMode = mode;
	}

}
