/*
 * Collects incoming message fragments into per-group FragmentGroup objects held in
 * FragmentCacheManager under the group ID, and hands a group to the joiner once it is complete.
 * handleFragment does its whole get, validate, add and store sequence while holding one shared
 * cache lock, so concurrent fragments of a group see each other's additions. getFragmentGroup is
 * the get-or-create step it uses.
 */
package com.zallador.estd.ebms.splitnjoin;

import com.zallador.estd.ebms.caching.CacheManager;
import com.zallador.estd.ebms.exception.EBMSException;
import com.zallador.estd.ebms.throttlingFramework.Inventory;
import com.zallador.estd.ebms.throttlingFramework.Task;
import com.zallador.estd.ebms.validation.SpecValidator;
import com.zallador.estd.ebms.validation.SpecificationConstants;
import com.zallador.estd.ebms.validation.SpecificationFactory;
import com.zallador.estd.ebms.vo.messaging.MessageFragmentVO;
import com.zallador.estd.ebms.vo.messaging.UserMessageVO;
import com.wm.app.tn.doc.BizDocEnvelope;

public class FragmentManager {
	public static final String FRAGMENT_LOCK_KEY = "FRAGMENT_LOCK_KEY";
	
	public static void handleFragment(MessageFragmentVO msgFrgmntVO, String strTTL, UserMessageVO userMessageVO, SpecValidator specValidator) throws EBMSException {
		try {
			// One fixed key serializes every fragment of every group, and the finally block
			// releases it even when validation or the add fails.
			CacheManager.getInstance().lock(FRAGMENT_LOCK_KEY);
			
			BizDocEnvelope messageBizDoc = msgFrgmntVO.getMessageBizDoc();
			FragmentGroup frgmntGrp = getFragmentGroup(msgFrgmntVO, strTTL);
						
			String senderId = userMessageVO.getFromPartyInternalId();
			String receiverId = userMessageVO.getToPartyInternalId();
						
			// Sender and receiver come from the first fragment that supplies them; later fragments
			// never overwrite a value already set.
			if(frgmntGrp.getSender() == null && senderId != null){
				frgmntGrp.setSender(senderId);
			}
						
			if(frgmntGrp.getReceiver() == null && receiverId != null){
				frgmntGrp.setReceiver(receiverId);
			}
						
			// The fragment is validated against the group as it stands before this fragment is
			// added to it.
			specValidator.loadSpecification(SpecificationFactory.createFragmentSpec(msgFrgmntVO, frgmntGrp));
			specValidator.strictValidateSpecification(SpecificationConstants.FRAGMENT_SPECIFICATION_TYPE);
						
			frgmntGrp.addFragment(msgFrgmntVO, messageBizDoc.getInternalId());
		
			// UPDATE IN CACHE
			FragmentCacheManager.getInstance().put(msgFrgmntVO.getGroupID(), frgmntGrp);
		
			// Completeness is checked after the group is stored back, so the handler that adds the
			// completing fragment is the one that submits the joiner task.
			if(frgmntGrp.isComplete()){
				Task joinerTask = FragmentJoiner.getFragmentJoinerTask(frgmntGrp);
				Inventory.getInstance().submitTask(joinerTask);
			}
		} catch (Exception e) {
			// Every failure, including an EBMSException from validation, comes out wrapped in a
			// new EBMSException.
			throw new EBMSException(e);
		} finally {
			CacheManager.getInstance().unlock(FRAGMENT_LOCK_KEY);
		}
	}

	/**
	 * GET cached instance of the FragmentGroup object from cache maintaining an in-memory map of <groupId, frgmntGrp>. 
	 * @param msgFrgmntVO
	 * @param strTTL
	 * @return
	 */
	public static FragmentGroup getFragmentGroup(MessageFragmentVO msgFrgmntVO, String strTTL) {
		FragmentGroup frgmntGrp = null;
		Object fragmentGroupObj = FragmentCacheManager.getInstance().get(msgFrgmntVO.getGroupID());
		// A missing group is created with this fragment's conversation ID and TTL and cached at
		// once, so it stays cached even if the caller's later validation fails.
		if(fragmentGroupObj == null){
			frgmntGrp = new FragmentGroup(msgFrgmntVO.getGroupID(), msgFrgmntVO.getConversationId(), strTTL);
			FragmentCacheManager.getInstance().put(msgFrgmntVO.getGroupID(), frgmntGrp);
		} else {
			frgmntGrp = (FragmentGroup) fragmentGroupObj;
		}
		return frgmntGrp;
	}
}
