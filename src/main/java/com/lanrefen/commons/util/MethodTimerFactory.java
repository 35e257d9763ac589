/*
 * Holds a list of timer definition strings and, on init, logs their count and hands each one in
 * list order to a TimerParser, DefaultTimerParser unless replaced; setTimerList and setParser only
 * take effect if called before init.
 */
package com.lanrefen.commons.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MethodTimerFactory {
	
	
	private  List<String> timerList  = new ArrayList<String>();
	
	private TimerParser parser=new DefaultTimerParser(); 

	public void init(){
		System.out.println(new StringBuilder(">>Timers.count:").append(timerList.size()).append("; ").append(new Date()).toString());
		
		for (String timer : timerList) {
			System.out.println(new StringBuilder("-------->").append(timer).toString());
			parser.parse(timer);
		}
	}

	
	
	
	public void setTimerList(List<String> timerList) {
		this.timerList = timerList;
	}


	
	
	
	
	public void print() {
		System.out.println(new Date());
	}

	public TimerParser getParser() {
		return parser;
	}

	public void setParser(TimerParser parser) {
		this.parser = parser;
	}
	
}
