package com.zallador.estd.ebms.throttlingFramework;

import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.util.EBMSConfig;

import java.io.Serializable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;

/**
 * Process-wide queue of tasks waiting for the executor. Its capacity comes from
 * as4.throttling.queueSize.
 */
public final class Inventory implements Serializable{

	private static final long serialVersionUID = -4774892518451601389L;
	private volatile static Inventory inventoryInstance = null;
	private volatile static LinkedBlockingQueue<Task> taskQueue = null;
	
	  private Inventory() {
          taskQueue = new LinkedBlockingQueue<Task>(EBMSConfig.getIntValue("as4.throttling.queueSize")); 
	  }

	  public static Inventory getInstance() {
	    if (inventoryInstance == null) {
	      synchronized (Inventory.class) { // double-checked locking
	        if (inventoryInstance == null) {
	          inventoryInstance = new Inventory();
	        }
	      }
	    }
	    return inventoryInstance;
	  }


      public synchronized void submitTask(Task t){
    	  try{
    		  EBMSLogger.logDebug(EBMSLogger.getMessage(EBMSLogger.FAC_GENERAL, 3071));
    		  // put blocks while the queue is full, which throttles the submitter. If the thread
    		  // is interrupted, the task is not queued, its status stays unchanged, and the caller
    		  // gets a RejectedExecutionException with the interrupt flag set again.
    		  taskQueue.put(t);
    		  t.setStatus(Task.QUEUED);
    	  }  catch(InterruptedException e) {
    		  EBMSLogger.logWarning(e.getMessage());
    		  Thread.currentThread().interrupt();
    		  throw new RejectedExecutionException(e);
    	  } 
      }
	  
      /**
        * the executor has to have a call to this method so that it's only retrieved when the thread is free and available.
  	    * blocks if empty until populated
  	    **/
  	   public Task getHeaderElement() throws InterruptedException {
  	        Task t = null;
            // take blocks until a task is available, so it never returns null.
            t = taskQueue.take();
  	        if(t != null){
  	        	t.setStatus(Task.SUBMITTING_TO_EXECUTOR);
  	        }
            return t;
  	    }


	
}
