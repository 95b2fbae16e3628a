package de.renlezo.hacking_and_developing_keyboard;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;

/**
 * Has no screen of its own: it asks the recognizer, hands the result to SpeechInputManager and
 * finishes. The service then commits the first match on its next onStartInput.
 */
public class SpeechInputActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the recognizer started before is still running and delivers its
        // result here.
        if (savedInstanceState == null) {
            startRecognizer();
        }
    }

    private void startRecognizer() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, SpeechInputManager.getHintText());
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, SpeechInputManager.getNumberOfResultsToReceive());
        try {
            startActivityForResult(intent, SpeechInputManager.VOICE_RECOGNITION_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            SpeechInputManager.setErrorCode(RecognizerIntent.RESULT_CLIENT_ERROR);
            finish();
        }
    }

    /**
     * A cancel stores nothing, so the service shows no error. Any other code than OK is one of
     * RecognizerIntent's RESULT_*_ERROR or RESULT_NO_MATCH codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SpeechInputManager.VOICE_RECOGNITION_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    SpeechInputManager.setMatches(data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS));
                }
                SpeechInputManager.setErrorCode(null);
            } else if (resultCode != RESULT_CANCELED) {
                SpeechInputManager.setErrorCode(resultCode);
            }
            finish();
        }
    }
}
