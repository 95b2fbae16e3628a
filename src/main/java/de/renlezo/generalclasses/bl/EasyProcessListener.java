/*
 * Callback contract for a long-running process: start, progress counts and fraction, pause
 * changes, warnings, cancellation, success or failure.
 */
package de.renlezo.generalclasses.bl;

public interface EasyProcessListener {
	void processPausedChanged(boolean paused);
	void processWasCanceled();
	void processWarningOccured(String message, Exception warning);
	void processProgressChanged(long amountWork, long amountWorkTotal, double fractionWorkFinished);
	void processStarted();
	void processFinishedSuccessfully();
	void processFailed(Exception exception);
}
