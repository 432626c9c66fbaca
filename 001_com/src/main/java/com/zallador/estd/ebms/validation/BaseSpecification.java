package com.zallador.estd.ebms.validation;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Subclasses fill scenarioMap with scenarios keyed by ID; the list "scenarios" is the bench that
 * is actually run, built fresh for each validation and emptied afterwards.
 */
public abstract class BaseSpecification implements SpecificationConstants{

	/**
	 * Holds the outcome of the most recent bench run; it is shared state, so concurrent runs on
	 * one instance overwrite each other's value.
	 */
	protected boolean result;
	protected ArrayList<SpecificScenario> scenarios = new ArrayList<SpecificScenario>();
	protected HashMap<Integer, SpecificScenario> scenarioMap = new HashMap<Integer, SpecificScenario>();
	private boolean enabled = true;

	public ArrayList<SpecificScenario> getScenarios() {
		return scenarios;
	}

	public void setScenarios(ArrayList<SpecificScenario> scenarios) {
		this.scenarios = scenarios;
	}

	public void appendScenarioToValidataionBench(int scenarioID) {
		scenarios.add(scenarioMap.get(scenarioID));
	}

	public void removeScenarioFromValidataionBench(int scenarioID) {
		scenarios.remove(scenarioMap.get(scenarioID));
	}

	/**
	 * Removes all scenarios that are a part of Validation Bench
	 **/
	public void purgeValidationBench() {
		scenarios.clear();
	}
	
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	/**
	 * Returns the same value as isValid.
	 */
	public boolean isResult() {
		return result;
	}

	public boolean isValid() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public abstract void createBaseValidationBench();

	public abstract void createStrictValidationBench();
	
	public abstract int getSpecificationType();
	
	public abstract Object getLock();

	/**
	 * Executes the Scenarios in a thread safe synchronous manner and
	 * exits immediately if result comes out to be a failure.
	 * If none fail the specification is deemed to be compliant/valid.
	 * Can be overridden but use with caution			
	 **/	
	public boolean baseValidation() throws Exception {
		// The bench is shared, so it is built, run and purged under getLock().
		synchronized (getLock()) {
			createBaseValidationBench();
			for (SpecificScenario sc : scenarios) {
				result = sc.validate();
				// Stops at the first failing scenario; later scenarios are not run.
				if (result == false) {
					break;
				}
			}
			// If the bench was empty, the loop never runs and the previous value of result is
			// returned.
			purgeValidationBench();
			return result;
		}
	}

	/**
	 * Executes the Scenarios in a thread safe synchronous manner and
	 * exits immediately if result comes out to be a failure.
	 * If none fail the specification is deemed to be compliant/valid.
	 * Can be overridden but use with caution			
	 **/		
	public boolean strictValidation() throws Exception {
		synchronized (getLock()) {
			createStrictValidationBench();
			for (SpecificScenario sc : scenarios) {
				result = sc.validate();
				if (result == false) {
					break;
				}
			}
			purgeValidationBench();
			return result;
		}
	}	

	/**
	 * Validates the given scenario.
	 * Can be overridden but use with caution	
	 **/		
	public boolean validateSpecificScneario(SpecificScenario sce) throws Exception {
		return sce.validate();
	}	
	
	/**
	 * Validates the scenario registered under the given ID.
	 **/	
	public boolean validateSpecificScneario(int scenarioID) throws Exception  {
		// The scenario is looked up in scenarioMap, so it does not have to be on the bench.
		return scenarioMap.get(scenarioID).validate();
	}

}
