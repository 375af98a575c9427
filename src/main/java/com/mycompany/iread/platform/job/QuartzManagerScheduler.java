/*
 * Registers a durable job detail and a daily cron trigger for it on the injected Quartz Scheduler
 * when execute is called.
 */
package com.mycompany.iread.platform.job;

import com.mycompany.iread.entity.User;

import org.quartz.Scheduler;
import org.quartz.impl.JobDetailImpl;
import org.quartz.impl.triggers.CronTriggerImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 注册quartz job及其cron触发器
 */
@Component
public class QuartzManagerScheduler {

	@Autowired
	private Scheduler scheduler;
	
	
	public void setScheduler(Scheduler scheduler) {
		this.scheduler = scheduler;
	}

	public void execute() {
		System.err.println(this.scheduler);
		try {
			//写入job的JobDataMap
			JobDetailImpl contentJobDetail = new JobDetailImpl();
			contentJobDetail.setName("userContributionNoRrefreshJobDetail");
			contentJobDetail.getJobDataMap().put("user", new User());
			// Durability lets addJob store the detail before any trigger points at it. The true
			// flag replaces a stored detail that has the same name.
			contentJobDetail.setDurability(true);
			this.scheduler.addJob(contentJobDetail, true);
			CronTriggerImpl cronTrigger = new CronTriggerImpl("contributionAwardTrigger", Scheduler.DEFAULT_GROUP, contentJobDetail.getName(), Scheduler.DEFAULT_GROUP);
			// Fires at second 0, minute 21, hour 14 of every day.
			cronTrigger.setCronExpression("0 21 14 * * ?");
			this.scheduler.scheduleJob(cronTrigger);
		} catch (Exception e) {
			// Any failure, such as a trigger name already in use, is printed and not rethrown.
			e.printStackTrace();
		}
	}
	
}
