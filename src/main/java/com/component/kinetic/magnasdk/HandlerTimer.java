/*
 * Runs a task on the main thread after a delay, either once or repeatedly, by posting one Runnable
 * to a main-Looper Handler; start and startSingleShot cancel any pending run first, and stop
 * cancels it.
 */
package com.component.kinetic.magnasdk;

import android.os.Handler;
import android.os.Looper;

public class HandlerTimer {
	private Handler handler_;
	private Runnable runnable_;
	private int interval_ms_;
	private boolean running_;
	private boolean single_shot_;
	
	public HandlerTimer(final Runnable task)
	{
		handler_ = new Handler(Looper.getMainLooper());
		interval_ms_ = 1000;
		running_ = false;
		single_shot_ = false;
		
		runnable_ = new Runnable() {
			@Override
			public void run() {
				if (running_) {
					// A single shot is over once it fires; the task may start the timer again.
					if (single_shot_) running_ = false;
					task.run();
					
					if (single_shot_ == false) {
						// Repeats are timed from the end of the task, so the real period is the
						// interval plus the task's own run time.
						handler_.postDelayed(this, interval_ms_);
					}
				}
			}
		};
	}
	
	public synchronized void start(int interval_ms)
	{
		interval_ms_ = interval_ms;
		stop();
		running_ = true;
		single_shot_ = false;
		handler_.postDelayed(runnable_, interval_ms_);
	}
	
	public synchronized boolean isRunning()
	{
		return running_;
	}
	
	public synchronized void stop()
	{
		running_ = false;
		handler_.removeCallbacks(runnable_);
	}
	
	public synchronized void startSingleShot(int interval_ms)
	{
		interval_ms_ = interval_ms;
		stop();
		running_ = true;
		single_shot_ = true;
		handler_.postDelayed(runnable_, interval_ms_);		
	}
}
