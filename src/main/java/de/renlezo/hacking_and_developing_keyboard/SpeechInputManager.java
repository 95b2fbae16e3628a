/*
 * Hands a speech-recognition request and its outcome between a Service and SpeechInputActivity
 * through static fields. startSpeechInput stores the hint text and the wanted result count before
 * launching the activity, and the getters expose them. setMatches and setErrorCode store the
 * outcome, which getFirstTextIfAvailable later reads. Because all state is static, a process holds
 * only one request at a time, and reset clears the outcome.
 */
package de.renlezo.hacking_and_developing_keyboard;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;

import java.util.ArrayList;
import java.util.List;

public class SpeechInputManager {
    public static final int VOICE_RECOGNITION_REQUEST_CODE = 1;

    private static String hintText;
    private static int numberOfResultsToReceive;
    private static List<String> matches = new ArrayList<String>();
    
    private static Integer errorCode = null;

    /**
     * Available means at least one installed activity answers ACTION_RECOGNIZE_SPEECH.
     */
    public boolean checkVoiceRecognitionAvailable(Context aContext) {
        PackageManager pm = aContext.getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
                RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if (activities.isEmpty()) {
            return false;
        }
        return true;
    }

    static public void startSpeechInput(Service aContext, String aHintText, int aNumberOfResultsToReceive) {
        hintText = aHintText;
        numberOfResultsToReceive = aNumberOfResultsToReceive;
        // NEW_TASK is needed because a Service, not an Activity, starts the activity.
        Intent intent = new Intent(aContext, SpeechInputActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        aContext.startActivity(intent);

    }

    public static String getHintText() {
        return hintText;
    }

    public static int getNumberOfResultsToReceive() {
        return numberOfResultsToReceive;
    }

    public static void setMatches(List<String> aMatches) {
        matches = aMatches;
    }
    
    public static List<String> getMatches() {
        return matches;
    }
    
    public static void setErrorCode(Integer aErrorCode) {
        errorCode = aErrorCode;
    }
    
    public static Integer getErrorCode() {
        return errorCode;
    }
    
    /**
     * Returns null while an error code is set, after reset (matches is null) or for an empty list.
     * Otherwise it returns the first match.
     */
    public static String getFirstTextIfAvailable() {
        if((errorCode == null ) && (matches != null) && (!matches.isEmpty())) {
            return matches.get(0);
        }
        return null;
    }

    /**
     * Sets matches to null rather than to an empty list, so getMatches can return null afterwards.
     */
    public static void reset() {
        errorCode = null;
        matches = null;
    }

    /**
     * Each branch unboxes the Integer to compare it with a RecognizerIntent constant. Codes not
     * listed come back with their number, e.g. "unknown error: 42".
     */
    public static String errorCodeToText(Integer aErrorCode) {
        if(aErrorCode == null) {
            return "(no error)";
        }
        else if(aErrorCode == RecognizerIntent.RESULT_AUDIO_ERROR) {
            return "Audio Error";
        }
        else if(aErrorCode == RecognizerIntent.RESULT_CLIENT_ERROR) {
            return "Client Error";
        }
        else if(aErrorCode == RecognizerIntent.RESULT_NETWORK_ERROR) {
            return "Network Error";
        }
        else if(aErrorCode == RecognizerIntent.RESULT_NO_MATCH) {
            return "No Match";
        }
        else if(aErrorCode == RecognizerIntent.RESULT_SERVER_ERROR) {
            return "Server Error";
        }
        else {
            return "unknown error: " + aErrorCode;
        }
    }
}
