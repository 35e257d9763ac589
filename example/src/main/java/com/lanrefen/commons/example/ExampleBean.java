package com.lanrefen.commons.example;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.lanrefen.commons.ioc.TypeAware;
import com.lanrefen.commons.service.ConfigureService;

/**
 * AnnoAssembler fills configureService through its setter; MethodTimerFactory calls tick.
 */
public class ExampleBean {

	@TypeAware(ConfigureService.class)
	private ConfigureService configureService;

	private CountDownLatch ticked = new CountDownLatch(1);

	public void setConfigureService(ConfigureService configureService) {
		this.configureService = configureService;
	}

	public String getGreeting() {
		return configureService.getConfig("example.greeting");
	}

	/**
	 * Called by the timer, once a second.
	 */
	public void tick() {
		ticked.countDown();
	}

	/**
	 * Waits at most the given seconds for the first tick.
	 */
	public boolean awaitTick(long seconds) throws InterruptedException {
		return ticked.await(seconds, TimeUnit.SECONDS);
	}

}
