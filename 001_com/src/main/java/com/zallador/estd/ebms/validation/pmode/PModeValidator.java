/*
 * Validates a whole P-Mode. It first checks that the initiator and responder exist and have a
 * non-empty id and type. It then picks a leg validator by the exact MEP binding string and runs
 * it. Each missing element throws code 3028 with the pmode id and the element's path. The static
 * enabled flag is shared by every instance, and validate itself never reads it.
 */
package com.zallador.estd.ebms.validation.pmode;

import com.zallador.estd.ebms.exception.PModeException;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.util.StringUtil;
import com.zallador.estd.ebms.validation.Validator;
import com.zallador.estd.ebms.vo.pmode.Leg;
import com.zallador.estd.ebms.vo.pmode.PMode;
import com.zallador.estd.ebms.vo.pmode.Party;

public class PModeValidator implements Validator {
	
	/**
	 * Process-wide switch: setEnabled changes it for all instances at once.
	 */
	private static boolean enabled=true;
	private final PMode pmode;
	
	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean enabled) {
		PModeValidator.enabled = enabled;
	}
	
	public PModeValidator(PMode pmode){
		this.pmode=pmode;
	}
	
	@Override
	public void validate() throws PModeException{
		
		// Checks run in a fixed order and the first missing item throws. For example, an initiator
		// with id "A" but an empty type fails with {pmodeId, "initiator/type"}, and the responder
		// is never looked at.
		String pmodeId=pmode.getPmodeId();
		Party initiator=pmode.getInitiator();
		if (initiator==null)
			throw new PModeException(EBMSLogger.FAC_GENERAL,3028,new String[]{pmodeId,"initiator"});
		if (StringUtil.isEmptyString(initiator.getId()))
			throw new PModeException(EBMSLogger.FAC_GENERAL,3028,new String[]{pmodeId,"initiator/id"});
		if (StringUtil.isEmptyString(initiator.getType()))
			throw new PModeException(EBMSLogger.FAC_GENERAL,3028,new String[]{pmodeId,"initiator/type"});
		
		Party responder=pmode.getResponder();
		if (responder==null)
			throw new PModeException(EBMSLogger.FAC_GENERAL,3028,new String[]{pmodeId,"responder"});
		if (StringUtil.isEmptyString(responder.getId()))
			throw new PModeException(EBMSLogger.FAC_GENERAL,3028,new String[]{pmodeId,"responder/id"});
		if (StringUtil.isEmptyString(responder.getType()))
			throw new PModeException(EBMSLogger.FAC_GENERAL,3028,new String[]{pmodeId,"responder/type"});
		
		Leg[] legs=pmode.getLegs();
		validatePModeLegParameters(pmode.getMepBinding(),legs);
		
	}
	
	/**
	 * The legs argument is used here only for the null check; the chosen leg validator reads its
	 * legs from the pmode itself.
	 */
	private void validatePModeLegParameters(String mepBinding,Leg[] legs) throws PModeException{
		if (legs==null)
			throw new PModeException(EBMSLogger.FAC_GENERAL,3028,new String[]{pmode.getPmodeId(),"legs"});
		
		
		LegValidator legValidator=null;
		// The match is exact and case-sensitive. Any other binding, including null, leaves
		// legValidator null, so no leg checks run.
		if ("One-Way/Push".equals(mepBinding))
			legValidator=new LegValidatorForOneWayPush(pmode);
		else if ("One-Way/Pull".equals(mepBinding))
			legValidator=new LegValidatorForOneWayPull(pmode);
		else if("Two-Way/Sync".equals(mepBinding))
			legValidator=new LegValidatorForTwoWaySync(pmode);
		else if ("Two-Way/PushPull".equals(mepBinding))
			legValidator=new LegValidatorForTwoWayPushPull(pmode);
		
		if (legValidator!=null)
			legValidator.validate();
		
	}
	
}
