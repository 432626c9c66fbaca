/*
 * Carries the outcome of PersistenceTask: the stored BizDoc and its internal ID, both set by the
 * task after a successful save.
 */
package com.zallador.estd.ebms.throttlingFramework;

import com.wm.app.tn.doc.BizDocEnvelope;

public class PersistenceTaskResult extends TaskExecutionBaseResult{

	public BizDocEnvelope getMessageBizDoc() {
		return messageBizDoc;
	}
	public void setMessageBizDoc(BizDocEnvelope messageBizDoc) {
		this.messageBizDoc = messageBizDoc;
	}
	public String getBizDocID() {
		return bizDocID;
	}
	public void setBizDocID(String bizDocID) {
		this.bizDocID = bizDocID;
	}
	private String bizDocID;
	private BizDocEnvelope messageBizDoc;
}
