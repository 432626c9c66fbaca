// Stands in for the integration server host (not product code).
package com.wm.app.b2b.server;

import com.wm.lang.flow.FlowState;

import java.util.Locale;

/** Per-thread state of a service invocation; every thread has one. */
public class InvokeState {

	private static final ThreadLocal<InvokeState> CURRENT = ThreadLocal.withInitial(InvokeState::new);

	private Session session;

	private User user;

	public static InvokeState getCurrentState() {
		return CURRENT.get();
	}

	public static void setCurrentState(InvokeState state) {
		CURRENT.set(state);
	}

	public static Session getCurrentSession() {
		return getCurrentState().getSession();
	}

	public static Locale getCurrentLocale() {
		return Locale.getDefault();
	}

	public Session getSession() {
		return session;
	}

	public void setSession(Session session) {
		this.session = session;
	}

	/** The user the invocation runs as; the stand-in checks no rights. */
	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/** The stand-in runs no flow services. */
	public void setFlowState(FlowState flowState) {
	}
}
