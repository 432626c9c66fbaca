/*
 * Builds a FragmentSpecification from a message fragment and its fragment group; callers get the
 * concrete type rather than BaseSpecification.
 */
package com.zallador.estd.ebms.validation;

import com.zallador.estd.ebms.splitnjoin.FragmentGroup;
import com.zallador.estd.ebms.validation.specifications.FragmentSpecification;
import com.zallador.estd.ebms.vo.messaging.MessageFragmentVO;

public class SpecificationFactory {
	
	public static FragmentSpecification createFragmentSpec(MessageFragmentVO msgVO, FragmentGroup fg) {
		return new FragmentSpecification(msgVO, fg);
	}
}
