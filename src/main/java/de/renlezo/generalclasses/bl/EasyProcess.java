package de.renlezo.generalclasses.bl;

/**
 * Used for controlling processes that might run a while (some seconds or longer)
 * This class executes a Thread which informs an EasyProcessListener
 * 
 * 
 * An EasyProcess executes the method run() which can get the result as one complete method or the extending class can use a loop which calls update(long) to check the status of the listener.
 * 
 *
 */
public abstract class EasyProcess{
	private EasyProcessThread thread = null;
	private long numberOfSteps = 0;
	private long numberOfStepsDone = 0;
	private volatile boolean wantToCancel = false;
	private volatile boolean wantToPause = false;
	private long delay = 0;
	private double percentDone = 0;
	private long lastProgressUpdateTime = 0;
	private boolean paused = false;
	private long startTime = 0;
	private EasyProcessListener listener = null;

	/**
	 * Constructor
	 * 
	 * @param listener a listener that is activated if the process changes its state
	 */
	public EasyProcess(EasyProcessListener listener){
		thread = new EasyProcessThread(this);
		this.listener = listener;
	}

	/**
	 * This method is executed in another Thread than the creating thread.
	 */
	public abstract void run();

	public boolean wantToCancel(){
		return wantToCancel;
	}
	public boolean wantToPause(){
		return wantToPause;
	}

	/**
	 * starts the process. {@link #run()} is executed
	 */
	public void start() {
		startTime = System.currentTimeMillis();
		thread.start();
	}

	/**
	 * asks to stop the process. The authors are asked to check this occasionally
	 */
	public void cancel(){
		wantToCancel = true;
	}

	/**
	 * asks to pause/unpause the process. The authors are asked to check this occasionally
	 */
	public void pause(){
		// Toggles the request, so a second call resumes a paused process.
		wantToPause = !wantToPause;
	}

	public void setDelay(long delay){
		this.delay = Math.max(0, delay);
	}

	/**
	 * to be called by the method which executes the {@link #run()} method with the number of steps done.
	 * this is then responsible for informing the progress listener
	 * 
	 * 
	 * @param stepsDone
	 * @return whether the control flow should continue, false means that another thread called {@link #cancel()}
	 */
	public boolean update(long stepsDone){
		// Returns false only when a cancel request was seen, and the caller should then stop its
		// loop.
		numberOfStepsDone = stepsDone;
		Thread.yield();
		long doneDelay = 0;
		if (wantToCancel){
			listener.processWasCanceled();
			return false;
		}else{
			try {
				if (delay > 0){
					// Sleeps in one-second slices so that cancel() takes effect within about a
					// second.
					while(delay - doneDelay >= 1000){
						Thread.sleep(1000);
						doneDelay += 1000;
						if (wantToCancel){
							listener.processWasCanceled();
							return false;
						}
					}
					if (doneDelay < delay){
						Thread.sleep(delay - doneDelay);
					}
				}
			} catch (InterruptedException e) {
				//interruption is ignored
			}
			if (wantToPause){
				paused = true;
				long pauseStartTime = System.currentTimeMillis();
				listener.processPausedChanged(true);
				while(wantToPause){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						//interruption is ignored
					}
					if (wantToCancel){
						listener.processWasCanceled();
						paused = false;
						return false;
					}
				}
				// Moving startTime forward by the pause length leaves paused time out of the
				// remaining and finishing estimates.
				startTime += System.currentTimeMillis() - pauseStartTime;
				pauseStartTime = System.currentTimeMillis();
				paused = false;
				listener.processPausedChanged(false);
			}
			// Without setNumberOfSteps() the percentage stays 0, and getInfoText() shows only
			// "running" or "paused".
			if (numberOfSteps != 0){
				percentDone = (numberOfStepsDone * 100) / (double)numberOfSteps;
			}else{
				percentDone = 0;
			}
			// At most one progress callback per second. The first call always reports because
			// lastProgressUpdateTime starts at 0.
			if ((System.currentTimeMillis() - lastProgressUpdateTime) > 1000){
				lastProgressUpdateTime = System.currentTimeMillis();
				listener.processProgressChanged(numberOfSteps, numberOfStepsDone, percentDone);
			}
			return true;
		}
		
	}

	/**
	 * Returns information about the status of the process that can be used in GUIs.
	 * 
	 * @return status-description
	 */
	public String getInfoText(){
		return getInfoText(true, true);
	}
	/**
	 * Returns information about the status of the process that can be used in GUIs.
	 * 
	 * @param includeRemainingTime whether to include the estimated time remaining
	 * @param includeFinishingTime whether to include the estimated time when the process will be finished
	 * @return status-description
	 */
	public String getInfoText(boolean includeRemainingTime, boolean includeFinishingTime){
		String result;
		if (numberOfSteps == 0){
			result = paused? "paused": "running";
		}else{
			StringBuffer sb = new StringBuffer("");
			if (paused){
				sb.append("paused  ");
			}
			sb.append(numberOfStepsDone + " / " + numberOfSteps);
			sb.append("  (" + (int)percentDone + "%)  ");
			if (includeRemainingTime){
				sb.append("  est. time remaining: " + EasyUtil.createTimeRemainingString(startTime, numberOfSteps, numberOfStepsDone));
			}
			if (includeFinishingTime){
				sb.append("  est. time finished: " + EasyUtil.createTimeFinishedString(startTime, numberOfSteps, numberOfStepsDone));
			}
			result = sb.toString();
		}
		return result;
	}

	/**
	 * set the number of steps beforehand. 
	 * This is not required in the base class but can be used if the number is known before run() starts.
	 * 
	 * @param numberOfSteps
	 */
	public void setNumberOfSteps(long numberOfSteps) {
		this.numberOfSteps = numberOfSteps;
	}

	public EasyProcessListener getListener(){
		return listener;
	}

	/**
	 * Only forwards to the abstract run() of the outer process.
	 */
	private class EasyProcessThread extends Thread {

		private EasyProcess task;
		
		public EasyProcessThread(EasyProcess task){
			this.task = task;
		}
		
		public void run(){
			task.run();
		}
		
	}

}
