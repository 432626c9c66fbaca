/*
 * Describes one leg of a processing mode: a label naming its role, plus its business info,
 * protocol, error handling, reliability, security and reception awareness objects, each held by
 * reference and set through plain accessors. PMode compares leg labels against the constants
 * below. It does so when it sorts legs into request and reply user-message arrays, picks the
 * request signal leg and gathers signal-message MPCs. A label matching none of the constants is
 * stored but skipped by those lookups. The VirtualObject hooks carry no logic.
 */
package com.zallador.estd.ebms.vo.pmode;

import com.zallador.estd.ebms.vo.VirtualObject;
import com.zallador.estd.ebms.vo.VirtualObjectException;

/**
 * The VirtualObject representation of a PMode leg 
 * 
 */
public class Leg implements VirtualObject
{
	/**
	 * SerialVersionUID
	 */
	private static final long serialVersionUID = 6389343940199693155L;
	/**
	 * Labels are matched with case-sensitive equals, so a leg labelled "RequestUM" matches none of
	 * these constants.
	 */
	public static final String LEG_LABEL_REQUEST_USER_MESSAGE = "requestUM";
	public static final String LEG_LABEL_REPLY_USER_MESSAGE = "replyUM";
	public static final String LEG_LABEL_REQUEST_SIGNAL_MESSAGE = "requestSM";
	public static final String LEG_LABEL_REPLY_SIGNAL_MESSAGE = "replySM";
	/**
	 * May be null; PMode calls equals on the constant, so a null label simply matches nothing.
	 */
	private String label;	
	private BusinessInfo businessInfo;
	private Protocol protocol;
	private ErrorHandling errorHandling;
	private Reliability reliability;
	private Security security;
	private ReceptionAwareness receptionAwareness;
			
	public BusinessInfo getBusinessInfo(){
			return businessInfo;
		}
	public void setBusinessInfo(BusinessInfo businessInfo){
			this.businessInfo = businessInfo;
		}
	public String getLabel(){
			return label;
		}
	public void setLabel(String label){
			this.label = label;
		}
	public Protocol getProtocol(){
			return protocol;
		}
	public void setProtocol(Protocol protocol){
			this.protocol = protocol;
		}
	public ErrorHandling getErrorHandling(){
			return errorHandling;
		}
	public void setErrorHandling(ErrorHandling errorHandling){
			this.errorHandling = errorHandling;
		}
	public Reliability getReliability(){
			return reliability;
		}
	public void setReliability(Reliability reliability) {
			this.reliability = reliability;
		}
	public Security getSecurity() {
			return security;
		}
	public void setSecurity(Security security)
		{
		this.security = security;
		}
	
	public ReceptionAwareness getReceptionAwareness()
	{
		return receptionAwareness;
	}
	public void setReceptionAwareness(ReceptionAwareness receptionAwareness)
	{
		this.receptionAwareness = receptionAwareness;
	}
	@Override
	public boolean errorOccured(String attributeName, Object attributeValue, Exception realException) throws VirtualObjectException
	{
		return true;
	}
	@Override
	public void init() throws VirtualObjectException
	{
		
	}
	@Override
	public boolean variableChanged(String variableName, Object oldValue, Object newValue) throws VirtualObjectException
	{
		return true;
	}
}
