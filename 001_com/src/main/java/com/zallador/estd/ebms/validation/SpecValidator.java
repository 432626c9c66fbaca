package com.zallador.estd.ebms.validation;

import com.zallador.estd.ebms.logging.EBMSLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds at most one specification per type; the type comes from getSpecificationType().
 */
public class SpecValidator implements Serializable {

	private static final long serialVersionUID = -2615289244471056142L;
	private final ConcurrentHashMap<Integer, BaseSpecification> specMap = new ConcurrentHashMap<Integer, BaseSpecification>();

	/**
	 * Logs an info entry instead of failing when the type was never loaded.
	 */
	public void unloadSpecification(int type) {
		if (specMap.containsKey(type)) {
			specMap.remove(type);
		}
		else {
			EBMSLogger.logInfo(EBMSLogger.FAC_GENERAL, 1000, new String[] {"No such key type in specMap "});
		}
	}
	
	/**
	 * Loads mentioned type of specification in the Specification Validation map.
	 * Note it will overwrite if any such specification already exists 
	 **/
	public void loadSpecification(BaseSpecification spec) {
		// A later load with the same type replaces the earlier specification.
		specMap.put(spec.getSpecificationType(), spec);
	}

	/** Retrieves specification based on its type.
	 **/	
	public BaseSpecification getSpecification(int type) {
		return specMap.get(type);
	}

	public boolean validateSpecificScneario(int specType, int scenarioID) throws Exception {
		return getSpecification(specType).validateSpecificScneario(scenarioID);
	}
	
	/** Validates the specification based on type.
	 * Will return false if specification is disabled
	 * and will not log any warning.					
	 **/	
	public boolean baseValidateSpecification(int type) throws Exception {
		// An unknown type gives the same false result as a disabled one.
		BaseSpecification spec = getSpecification(type);				
		boolean valid = false;
		if (spec != null && spec.isEnabled()) {
			valid = getSpecification(type).baseValidation();
		}
		return valid;
	}

	/** Validates the specification based on type.
	 * Will return false if specification is disabled
	 * and will not log any warning.					
	 **/		
	public boolean strictValidateSpecification(int type) throws Exception {
		BaseSpecification spec = getSpecification(type);
		boolean valid = false;
		if (spec != null && spec.isEnabled()) {
			valid = getSpecification(type).strictValidation();
		}
		return valid;
	}

	/**
	 * Validates base scenarios under all the specifications
	 * Note it will not check for validity of strict scenarios.
	 * If one specification returns a false value then validation
	 * is aborted and a false is returned.
	 * If all specifications return true, then validation is deemed
	 * successful.
	 * Will skip validation of a specification which is disabled.
	 **/
	public boolean baseValidateAllSpecs() throws Exception {
		// An empty map, or one with no enabled specification, returns false, not true.
		boolean valid = false;
		for (BaseSpecification spec : specMap.values()) {
			if (spec.isEnabled()) {
				valid = spec.baseValidation();
				if (valid == false) {
					break;
				}
			}
		}
		return valid;
	}
	
	/**					
	 * Returns all Specifications that are enabled.		
	 **/
	public BaseSpecification[] getAllEnabledSpecs() {
		// The array is a snapshot in the map's iteration order; later enable or disable calls do
		// not change it.
		ArrayList<BaseSpecification> enabledSpecs = new ArrayList<BaseSpecification>();
		for (BaseSpecification spec : specMap.values()) {
			if (spec.isEnabled()) {
				enabledSpecs.add(spec);
			}
		}
		return enabledSpecs.toArray(new BaseSpecification[enabledSpecs.size()]);
	}
	
	/**					
	 * Sets specification to be disabled.
	 * Validation will be skipped at the Validate for this spec.		
	 **/	
	public boolean disableSpec(int type) {
		// Returns true only when the state actually changed; unknown or already disabled types
		// give false.
		BaseSpecification spec = specMap.get(type);
		if (spec != null) {
			if (spec.isEnabled()) {
				spec.setEnabled(false);
				return true;
			}
		}
		return false;
	}
	/**					
	 * Sets specification to be enabled
	 * Validation will be done for this spec.		
	 **/	
	public boolean enableSpec(int type) {
		BaseSpecification spec = specMap.get(type);
		if (spec != null) {
			if (!spec.isEnabled()) {
				spec.setEnabled(true);
				return true;
			}
		}
		// Reached both for an unknown type and for one that is already enabled.
		EBMSLogger.logInfo(EBMSLogger.FAC_GENERAL, 1000, new String[] {"SpecMap may not be enabled"});
		return false;
	}	
}
