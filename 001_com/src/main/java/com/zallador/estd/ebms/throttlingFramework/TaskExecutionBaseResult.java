package com.zallador.estd.ebms.throttlingFramework;

/**
 * 
 * No contract enforced. All method signatures assumed to be
 * implemented as needed by the implementing classes.
 *
 */
public abstract class TaskExecutionBaseResult{

}
