package com.zallador.estd.ebms.throttlingFramework;

import com.zallador.estd.ebms.caching.CacheManager;

import java.io.Serializable;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.axiom.om.util.UUIDGenerator;

/**
 * -This is a template implementation, a contract on what behaviour
 * a task must implement. The derived classes can have multiple other methods 
 * pertaining to their custom implementation. 
 * -For serializing the object, since the nature of execution/processing
 * of the task is customized by the implemented call() method, the
 * managing of the member objects of the class has to be managed by
 * the developer himself/herself.
 */

public abstract class Task implements Callable<TaskExecutionBaseResult>, Serializable{
	
	private static final long serialVersionUID = -8073273482645331562L;
	private String taskID;
	/**
	 * Volatile because the executor thread sets it while other threads poll it.
	 */
	private volatile Future<TaskExecutionBaseResult> futureRef;
	private volatile String status = Task.CREATED;// Initial status
	
	/**
	 * Lifecycle order: CREATED, QUEUED in Inventory, SUBMITTING_TO_EXECUTOR when taken from the
	 * queue, EXECUTION_IN_PROGRESS when handed to the pool, DONE when set by the task's own call.
	 */
	public static final String CREATED = "Created";
	public static final String QUEUED = "InQueue";
	public static final String SUBMITTING_TO_EXECUTOR = "SubmittingToExecutor";
	public static final String EXECUTION_IN_PROGRESS = "ExecutionInProgress";
	public static final String DONE = "Done";
	
	public String getTaskID() {
		return taskID;
	}
	
	/**
	 * Subclasses must call this in their constructor. The ID is the cache key used by
	 * removeFromCache and updateThyselfInCache.
	 */
	protected void setTaskID(){
		this.taskID = "AS4_TASK_"+getUID();
	}
	
	public Future<TaskExecutionBaseResult> getFutureRef() {
		return futureRef;
	}
	
	public void setFutureRef(Future<TaskExecutionBaseResult> futureRef) {
		this.futureRef = futureRef;
	}
	
	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	protected String getUID(){
		return UUIDGenerator.getUUID();
	}

	/**
	 * Blocks until the task finishes. Returns null if the task has not yet been handed to the
	 * executor.
	 */
	public TaskExecutionBaseResult getResult() throws InterruptedException, ExecutionException {
		if (futureRef != null){
			return getFutureRef().get();
		}
		return null;
	}
	
	/**
	 * Does not block, but the future must already be set, meaning the task has been submitted to
	 * the pool.
	 */
	public TaskExecutionBaseResult getResultIfDone() throws InterruptedException, ExecutionException {
		TaskExecutionBaseResult result = null;
		if (getFutureRef().isDone()){
			result = getFutureRef().get();
		}
		return result;
	}
	
	public boolean isExecutionDone(){
		return getFutureRef().isDone();
	}
	
	public void removeFromCache(){
		CacheManager.getInstance().remove(getTaskID());
	}
	
	public void updateThyselfInCache() {
		CacheManager.getInstance().put(getTaskID(), this);
	}
}
