package de.renlezo.generalclasses.bl;

import java.util.Iterator;
import java.util.List;

/**
 * Runs init() on its own thread, then processStep() once for each returned item, then
 * afterAllSteps(), and reports each state change to the listener. K is the item type.
 */
public abstract class EasyIteratorProcess<K>{
	private static long lastID = 0;
	private EasyProcessThread thread = null;
	private long numberOfSteps = 0;
	private long numberOfStepsDone = 0;
	private volatile boolean wantToCancel = false;
	private volatile boolean wantToPause = false;
	private long delay = 0;
	private double percentDone = 0;
	private long lastProgressUpdateTime = 0;
	private long id = 0;
	private long pauseTime = 0;
	private Long parentID = null;
	private boolean paused = false;
	private long startTime = 0;
	private Exception exception = null;
	private Exception warningException = null;
	private String warningMessage = null;
	private boolean finishedSuccessfully = false;
	private String label = null;
	private EasyIteratorProcessListener<K> listener;
	private String name;
	private boolean running = false;
	

	/**
	 * Constructor
	 * 
	 * @param listener a listener that is activated if the process changes its state
	 */
	public EasyIteratorProcess(String name, EasyIteratorProcessListener<K> listener){
		thread = new EasyProcessThread(this);
		this.listener = listener;
		id = getNextID();
		this.name = name;
	}

	/**
	 * Synchronized so that processes created on different threads never share an ID. IDs start at
	 * 1 and are counted across all subclasses.
	 */
	private static synchronized long getNextID() {
		lastID++; 
		return lastID;
	}

	/**
	 * Executed on the worker thread started by start(). Every exit path resets running to false
	 * before returning.
	 */
	private final void run() {
		running = true;
		listener.processStarted(this);
		List<K> items;
		try {
			// If init() throws, afterAllSteps() is not called, because no step has run yet.
			items = init();
		}catch (Exception e){
			listener.processFailed(this, exception = e);
			running = false;
			return;
		}
		// The list from init() must be non-null. Its size fixes the total used for percentages and
		// estimates.
		setNumberOfSteps(items.size());
		
		// An empty list still runs afterAllSteps() once and ends as finished successfully, without
		// any progress callback.
		if (items.size() == 0){
			try {
				afterAllSteps();
			} catch (Exception e) {
				listener.processFailed(this, exception = new Exception("Error after(!) processing all items", e));
				running = false;
				return;
			}
			finishedSuccessfully = true;
			listener.processFinishedSuccessfully(this);
			running = false;
			return;
		}
		
		long stepsDone = 0;
		K currentItem = null;
		try {
			for (K item : items){
				// Kept outside the loop so that the failure message can name the item that threw.
				currentItem = item;
				// A non-null return is reported as a warning, and processing continues with the
				// next item.
				String warningText = processStep(item);
				if (warningText != null){
					listener.processWarningOccured(this, warningMessage = warningText);
				}
				stepsDone++;
				// update() returns false only on cancellation. afterAllSteps() still runs then. If
				// it throws, the catch below reports a failure for the current item.
				if (!update(stepsDone)){
					afterAllSteps();
					//now the subclass and GUI know that processing was canceled
					running = false;
					return;
				}
			}
		}catch (Exception e){
			// For example, item 42 gives "'42'", while a null item gives plain "null".
			String itemString = "" + currentItem;
			if (currentItem != null){
				itemString = "'" + itemString + "'"; 
			}
			// afterAllSteps() also runs after a failed step. Its own exception is only a warning,
			// so the step's exception stays the reported failure.
			try {
				afterAllSteps();
			} catch (Exception e1) {
				listener.processWarningOccured(this, warningMessage = "Error in method afterAllSteps() (" + e1.getMessage() + ") which was called because the process has failed");
			}
			listener.processFailed(this, exception = new Exception("Error while processing item " + itemString, e));
			running = false;
			return;
		}
		try {
			afterAllSteps();
		} catch (Exception e) {
			listener.processFailed(this, exception = new Exception("Error after(!) processing all items", e));
			running = false;
			return;
		}
		finishedSuccessfully = true;
		listener.processFinishedSuccessfully(this);
		running = false;
	}
	
	public abstract void afterAllSteps() throws Exception;

	public abstract String processStep(K item) throws Exception;

	public abstract List<K> init() throws Exception;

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
	 * asks to pause the process. The authors are asked to check this occasionally
	 */
	public void pause(){
		wantToPause = true;
	}

	public void setDelay(long delay){
		System.out.println("<DB>EasyProcess.java.setDelay:set delay to " + delay);
		this.delay = Math.max(0, delay);
	}

	/**
	 * Records progress, then honours cancel, delay and pause requests in that order. Returns false
	 * only when a cancel request was seen.
	 */
	private boolean update(long stepsDone){
		numberOfStepsDone = stepsDone;
		Thread.yield();
		long doneDelay = 0;
		if (wantToCancel){
			listener.processWasCanceled(this);
			return false;
		}else{
			try {
				if (delay > 0){
					// Sleeps in one-second slices so that cancel() takes effect within about a
					// second even with a long delay.
					while(delay - doneDelay >= 1000){
						Thread.sleep(1000);
						doneDelay += 1000;
						if (wantToCancel){
							listener.processWasCanceled(this);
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
				doPause();
				// doPause() returns early on cancel without clearing paused, so it is cleared
				// here.
				if (wantToCancel){
					listener.processWasCanceled(this);
					paused = false;
					return false;
				}
			}
			if (numberOfSteps != 0){
				// Computed in double, e.g. 3 of 8 steps gives 37.5.
				percentDone = (numberOfStepsDone * 100) / (double)numberOfSteps;
			}else{
				percentDone = 0;
			}
			// At most one progress callback per second. Steps within that second only update the
			// fields. Because lastProgressUpdateTime starts at 0, the first call always reports.
			if ((System.currentTimeMillis() - lastProgressUpdateTime) > 1000){
				lastProgressUpdateTime = System.currentTimeMillis();
				listener.processProgressChanged(this, numberOfSteps, numberOfStepsDone, percentDone);
			}
			return true;
		}
		
	}

	/**
	 * Returns information about the status of the process that can be used in GUIs.
	 * 
	 * @return complete status-description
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
		// numberOfSteps is 0 until init() has returned and stays 0 for an empty list, so only a
		// state word is shown.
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
				sb.append("  est. time remaining: " + getEstimatedTimeRemainingString());
			}
			if (includeFinishingTime){
				// Adding pauseTime moves the start forward so that paused time is left out of the
				// estimate.
				sb.append("  est. time finished: " + EasyUtil.createTimeFinishedString(startTime + pauseTime, numberOfSteps, numberOfStepsDone));
			}
			result = sb.toString();
		}
		return result;
	}
	
	/**
	 * @return estimated remaining time
	 */
	public String getEstimatedTimeRemainingString(){
		return EasyUtil.createTimeRemainingString(startTime + pauseTime, numberOfSteps, numberOfStepsDone);
	}
	
	/**
	 * @return estimated remaining time in short form
	 * @see EasyUtil#createShortTimeRemainingString(long, long, long)
	 */
	public String getShortEstimatedTimeRemainingString(){
		return EasyUtil.createShortTimeRemainingString(startTime + pauseTime, numberOfSteps, numberOfStepsDone);
	}

	private void setNumberOfSteps(long numberOfSteps) {
		this.numberOfSteps = numberOfSteps;
	}

	/**
	 * @return number of steps that are to be done
	 */
	public long getNumberOfSteps(){
		return numberOfSteps;
	}
	/**
	 * @return number of steps already done
	 */
	public long getNumberOfStepsDone(){
		return numberOfStepsDone;
	}
	/**
	 * @return whether the process is currently paused
	 */
	public boolean isPaused(){
		return paused;
	}
	
	/**
	 * gets whether process is finished (either successful or with exception), see also {@link #getException()}
	 */
	public boolean isFinished(){
		return finishedSuccessfully || (exception != null);
	}

	/**
	 * 
	 * @return if process finished normally, see also {@link #isFinished()}
	 */
	public boolean didFinishSuccessfully() {
		return finishedSuccessfully;
	}

	/**
	 * 
	 * @return null if there was no warning
	 */
	public String getWarningMessage() {
		return warningMessage;
	}

	public Exception getWarningException() {
		return warningException;
	}
	
	/**
	 * 
	 * @return if the process finished with an error or not. Returns false if not finished.
	 */
	public boolean didFinishWithException(){
		return exception != null;
	}
	
	/**
	 * 
	 * @return the exception if finished with error. Returns null if not finished or not with error.
	 */
	public Exception getException() {
		return exception;
	}
	
	/**
	 * 
	 * @return the unique identifier for this process
	 */
	public long getProcessID(){
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * gets the process delay, 0 means there is no delay, see also {@link #setDelay(long)}
	 */
	public long getDelay(){
		return delay;
	}

	/**
	 * asks to unpause the process.
	 */
	public void unpause() {
		wantToPause = false;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Two processes are equal exactly when they share the ID from getNextID().
		if (obj instanceof EasyIteratorProcess){
			return ((EasyIteratorProcess)obj).id == this.id;
		}else{
			return false;
		}
	}

	
	/**
	 * 
	 * @return "Paused", "Error", 
	 * 			"Finished" or if {@link #getWarningMessage()} is "Warning: ..."
	 * 			"Running"
	 */
	public String getStatusDescription() {
		// Paused wins over Error and Finished. A warning is only shown once the process has
		// finished successfully.
		return isPaused()? "Paused":
			   this.didFinishWithException()? "Error":
			   		this.didFinishSuccessfully()? 
			   		   (this.getWarningMessage() != null)?  "Warning: " +  this.getWarningMessage()
			   										: "Finished"
				   						 :"Running";
	}


	/**
	 * set label that appears in GUIs.
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return this.label;
	}

	public String toString(){
		return "EasyIteratorProcess with ID " + id + ", class = '" + getClass() + "'";
	}

	public Long getParentID() {
		return parentID;
	}

	/**
	 * change the listener used for the process
	 * this can be used if the old listener is withdrawn and to set the new one
	 * @param listener
	 */
	public void setListener(EasyIteratorProcessListener<K> listener) {
		this.listener = listener;
	}

	public boolean isRunning() {
		return running;
	}
	
	public long getRunningTime() {
		// Wall time since start(), minus the time spent paused.
		return System.currentTimeMillis() - startTime - pauseTime;
	}

	/**
	 * add time to the pause time. Can be used when the processing of single items is interrupted externally
	 */
	public void addPauseTime(int milliseconds) {
		pauseTime += milliseconds;
	}

	/**
	 * to be executed for pausing the process.
	 * stops all other work (exceptions, progress change...)
	 */
	public void doPause() {
		// Blocks the calling thread, checking once a second, until unpause() or cancel(). On
		// cancel it returns with paused still true and sends no false notification.
		paused = true;
		long pauseStartTime = System.currentTimeMillis();
		listener.processPausedChanged(this, true);
		while(wantToPause){
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				//interruption is ignored
			}
			if (wantToCancel){
				return;
			}
			// Adding to pauseTime on every tick keeps getRunningTime() and the estimates current
			// while the pause lasts.
			pauseTime += System.currentTimeMillis() - pauseStartTime;
			pauseStartTime = System.currentTimeMillis();
		}
		pauseTime += System.currentTimeMillis() - pauseStartTime;
		pauseStartTime = System.currentTimeMillis();
		paused = false;
		listener.processPausedChanged(this, false);
		
	}


	/**
	 * Only forwards to the outer private run(), which is reachable because this is an inner class.
	 */
	private class EasyProcessThread extends Thread {

		private EasyIteratorProcess<K> task;
		
		public EasyProcessThread(EasyIteratorProcess<K> task){
			this.task = task;
		}
		
		public void run(){
			task.run();
		}
		
	}









}
