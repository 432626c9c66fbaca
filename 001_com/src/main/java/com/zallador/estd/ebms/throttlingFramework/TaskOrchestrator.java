package com.zallador.estd.ebms.throttlingFramework;

import java.util.LinkedList;

/**
 *  Allows chaining of tasks (one after another) in the Orchestrated order of completion.
 *  Multiple task orchestrators can exist to implement multiple chains of tasks. 
 *  Typically, one task orchestrator should be used for whatever combinations of 
 *  tasks which need to be executed one after another in a sequential manner.
 *
 */
public class TaskOrchestrator {
	
	private LinkedList<Task> taskQueue = new LinkedList<Task>();
	
	/**
	 * Allows a new task to be registered for the orchestration,
	 * after which it also gets submitted the task for execution.
	 * @param t
	 */
	public void registerTaskForOrchestration(Task t){
		// The task is kept for the completion check and then submitted. Submitting can block while
		// the Inventory queue is full.
		taskQueue.add(t);
		Inventory.getInstance().submitTask(t);
	}
	
	/**
	 * Returns true if all the tasks that have been registered
	 * for execution orchestration through this orchestration 
	 * controller, have been completed, even exceptionally.
	 * @return
	 */
	public boolean allTasksCompleted(){
		// Returns false when no tasks are registered. Every registered task must already be handed
		// to the executor, because isExecutionDone needs its future.
		boolean result = false;
		for(Task t : taskQueue){
			if (t.isExecutionDone()){
				result = true;
			} else {
				result = false;
				break;
			}
		}
		return result;
	}
}
