/*
 * run does nothing; value is 1 via the no-argument constructor, else 0.
 */
package com.meltavex.filter;

public class OneShotTask implements Runnable {
    public int value = 0;
    
	@Override
	public void run() {
	}
    
	public OneShotTask(){
		this.value = 1;
	}

	public OneShotTask(byte marker) {
	}
}
