package com.zallador.estd.ebms.splitnjoin;

import com.zallador.estd.ebms.throttlingFramework.TaskExecutionBaseResult;

/**
 * Result of a FragmentTransmissionTask: true once the fragment has been sent.
 */
public class FragmentTaskResult extends TaskExecutionBaseResult {

	/** The result. */
	private boolean result;

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}
}
