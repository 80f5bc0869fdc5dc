package com.rennero.raymedi.common.api;

/**
 * Instructs to follow the method signature specified in the below interface.
 */
public interface SMSJobsInterface {
	  /**
	   * Paired lifecycle calls; work started here is halted through stopJob.
	   */
	  public void startJob();
	  public void stopJob();
}
