/*
 * Answers WSS4J password callbacks from SecurityConfig. Username-token usages get getUserNamePass
 * for the callback identifier, and any other usage gets getAliasPass.
 */
package com.zallador.estd.ebms.util.security;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.ws.security.WSPasswordCallback;

public class PWCBHandler implements CallbackHandler {
	@Override
	public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
		// only the first callback is handled
		for(Callback callback: callbacks) {
			// The cast assumes a WSPasswordCallback; a callback of another type fails here with
			// ClassCastException.
			WSPasswordCallback pwcb = (WSPasswordCallback)callback;
			String id = pwcb.getIdentifer();
			int usage = pwcb.getUsage();

			String tpaPasswd;

			if(usage == WSPasswordCallback.USERNAME_TOKEN || usage == WSPasswordCallback.USERNAME_TOKEN_UNKNOWN) {
				tpaPasswd = SecurityConfig.getUserNamePass(id);
			} else {
				tpaPasswd = SecurityConfig.getAliasPass(id);
			}
			// Whatever SecurityConfig returns is passed on unchanged, including null.
			pwcb.setPassword(tpaPasswd);
			return;
		}
	}
}
