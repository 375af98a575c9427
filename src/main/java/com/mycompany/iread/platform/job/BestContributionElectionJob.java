/*
 * Declares a Quartz job through Spring's QuartzJobBean; executeInternal has no statements, so each
 * firing returns at once.
 */
package com.mycompany.iread.platform.job;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.scheduling.quartz.QuartzJobBean;

public class BestContributionElectionJob extends QuartzJobBean {
	
	@Override
	protected void executeInternal(JobExecutionContext context)
			throws JobExecutionException {
		
	}
}
