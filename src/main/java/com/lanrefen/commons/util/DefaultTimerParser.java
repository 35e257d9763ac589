/*
 * Turns one timer spec of the form beanId,method,crontab[,delay seconds] into a running Quartz
 * schedule: the named bean's method is wrapped as a job, bound to a cron trigger named after the
 * bean, and handed to a new Spring scheduler that is started at once. Each call builds its own
 * scheduler. Any failure is printed and swallowed, so a bad spec leaves no schedule and the caller
 * gets no error.
 */
package com.lanrefen.commons.util;

import org.quartz.JobDetail;
import org.quartz.Trigger;
import org.springframework.scheduling.quartz.CronTriggerBean;
import org.springframework.scheduling.quartz.MethodInvokingJobDetailFactoryBean;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;

public class DefaultTimerParser implements TimerParser {

	@Override
    public void parse(String timer) {
		try{
			String[] strs = org.apache.commons.lang3.StringUtils.split(timer, ',');
			//beanId,method,crontab[,延时秒数]
            ServiceAssert.isTrue(strs != null && strs.length>=3, 500125, "timer config value must be as \"beanId.method,* * 2 * * ?,first\"");
			String beanId = org.apache.commons.lang3.StringUtils.trim(strs[0]);
			ServiceAssert.notBlank(beanId, 500126, "beanId can not blank");
			String methodName = org.apache.commons.lang3.StringUtils.trim(strs[1]);
			ServiceAssert.notBlank(methodName, 500126, "method can not blank");
			String crontab = org.apache.commons.lang3.StringUtils.trim(strs[2]);
			ServiceAssert.notBlank(crontab, 500126, "crontab can not blank");
			
			//获取调度的类对象
			Object obj = ServiceUtil.getService(beanId);
			
			//创建方法执行者，使用methodName指定方法
			MethodInvokingJobDetailFactoryBean mijdfb = new MethodInvokingJobDetailFactoryBean();
			mijdfb.setTargetObject(obj);
			mijdfb.setTargetMethod(methodName);
			mijdfb.setName(beanId);
			
			// The factory builds the JobDetail here, so getObject must come after it.
			mijdfb.afterPropertiesSet();
			JobDetail job = mijdfb.getObject();
			
			//初始化调度触发器，使用crontab指定周期
			CronTriggerBean trigger = new CronTriggerBean();

			trigger.setName(beanId);
			trigger.setJobDetail(job);

			//是否设置延时
			if(strs.length>=4){
				try{
					// Seconds become milliseconds: "30" gives 30000; a non-number is printed and
					// the trigger keeps no delay.
					int delay = Integer.valueOf(org.apache.commons.lang3.StringUtils.trim(strs[3]))*1000;
					trigger.setStartDelay(delay);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			trigger.setCronExpression(crontab);
			trigger.afterPropertiesSet();
			
			SchedulerFactoryBean bean = new SchedulerFactoryBean();
			bean.setTriggers(new Trigger[] { trigger });
			bean.afterPropertiesSet();
			bean.start();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
