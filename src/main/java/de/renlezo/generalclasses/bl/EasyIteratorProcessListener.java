package de.renlezo.generalclasses.bl;

/**
 * Callbacks are invoked on the process's worker thread, not on the thread that called start().
 * Progress callbacks arrive at most once per second. After a cancel, afterAllSteps() runs but no
 * finished callback follows.
 */
public interface EasyIteratorProcessListener<K> {

	/**
	 * method is executed if the process was canceled
	 * @param process the process that was canceled
	 */
	public abstract void processWasCanceled(EasyIteratorProcess<K> process);

	/**
	 * method is executed if the process changed its paused-state
	 * @param process the process whose paused-state changed
	 * @param state whether the process is now paused
	 */
	public abstract void processPausedChanged(EasyIteratorProcess<K> process, boolean state);

	/**
	 * method is executed for each step in the process
	 * @param stepsToDo number of steps overall to do
	 * @param stepsDone number of steps already done
	 * @param percent percent done
	 */
	public abstract void processProgressChanged(EasyIteratorProcess<K> process, long stepsToDo, long stepsDone, double percent);

	/**
	 * method is executed if the process started
	 * @param process the process that started
	 */
	public abstract void processStarted(EasyIteratorProcess<K> process);

	/**
	 * method is executed if the process got an exception
	 * @param process the process that failed
	 * @param exception the exception that occured
	 */
	public abstract void processFailed(EasyIteratorProcess<K> process, Exception exception);

	/**
	 * method is executed if the process got a warning message but still continues
	 * @param process
	 * @param warningMessage
	 */
	public abstract void processWarningOccured(EasyIteratorProcess<K> process, String warningMessage);

	/**
	 * method is executed if the process finished successfully
	 * @param process the process that finished
	 */
	public abstract void processFinishedSuccessfully(EasyIteratorProcess<K> process);

}
