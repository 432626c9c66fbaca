/*
 * A queued Task that stores a SOAP envelope and its payloads as a new BizDoc through TNUtil, then
 * returns the new document and its ID in a PersistenceTaskResult. Callers set the envelope,
 * payloads and BizDoc envelope through the setters before the task is queued.
 */
package com.zallador.estd.ebms.throttlingFramework;

import com.zallador.estd.ebms.exception.EBMSException;
import com.zallador.estd.ebms.message.payload.Payload;
import com.zallador.estd.ebms.util.tn.TNUtil;
import com.wm.app.tn.doc.BizDocEnvelope;

import java.util.ArrayList;

import org.apache.axiom.soap.SOAPEnvelope;

public class PersistenceTask extends Task{
	
	private static final long serialVersionUID = 873504977362805559L;
	SOAPEnvelope envelope;
    ArrayList<Payload> payloads;
    /**
     * Transient, so it is not written when the task is serialized and is null after
     * deserialization.
     */
    transient BizDocEnvelope bizDocEnv;
	
	public SOAPEnvelope getEnvelope() {
		return envelope;
	}
	public void setEnvelope(SOAPEnvelope envelope) {
		this.envelope = envelope;
	}
	public ArrayList<Payload> getPayloads() {
		return payloads;
	}
	public void setPayloads(ArrayList<Payload> payloads) {
		this.payloads = payloads;
	}
	public BizDocEnvelope getBizDocEnv() {
		return bizDocEnv;
	}
	public void setBizDocEnv(BizDocEnvelope bizDocEnv) {
		this.bizDocEnv = bizDocEnv;
	}
	public PersistenceTask(){
        // Only the ID is set here; the status keeps Task's initial CREATED value.
        setTaskID();
    }

    /**
     * Saves the envelope and payloads as a new BizDoc of type "SOAP Envelope". Any exception is
     * rethrown and leaves the status unchanged.
     */
    public TaskExecutionBaseResult call() throws Exception {
    	PersistenceTaskResult result = new PersistenceTaskResult();
		try {
				BizDocEnvelope messageBizDoc = TNUtil.saveNewBizDoc (getEnvelope(), getPayloads(), getBizDocEnv(), "SOAP Envelope");
				result.setBizDocID(messageBizDoc.getInternalId());
				result.setMessageBizDoc(messageBizDoc);
				// DONE is set, and the cache entry keyed by the task ID is removed, only after the
				// save has succeeded.
				setStatus(DONE);
				removeFromCache();
		} catch (EBMSException eb){
		  	throw eb;
		} catch (Exception e){
			throw e;
		}
		return result;

    }
}
