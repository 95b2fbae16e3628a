/*
 * Speaks keyboard input aloud through the Android TextToSpeech engine. sayText lazily creates the
 * engine via initIfNecessary, chooses a pitch and speaks the text. localize turns symbols,
 * umlauts, key codes and emojis into spoken resource strings, and sayText also calls it to
 * recognise the spoken forms of some capitals. The fields initDone, locale and textToSpeech are
 * shared by all methods; destroy releases the engine and clears initDone, so the next sayText call
 * builds a fresh engine. Engine setup completes asynchronously, so language, rate and the greeting
 * are applied only once onInit runs.
 */
package de.renlezo.hacking_and_developing_keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.speech.tts.TextToSpeech;

import de.renlezo.generalclasses.bl.EasyUtil;

import java.util.Locale;

public class AccessibilityUtil {
    /**
     * Guards engine creation so repeated sayText calls reuse one engine; only destroy sets it back
     * to false.
     */
    private boolean initDone = false;
    /**
     * Starts as the system default and is switched to German only when that default's ISO3 code is
     * "deu"; destroy does not reset it.
     */
    private Locale locale = Locale.getDefault();
    /**
     * Null before the first initIfNecessary and again after destroy; the listener refers to this
     * field, not to a local, so it reaches the engine once construction has returned.
     */
    private TextToSpeech textToSpeech;

    /*
     * Creates the text-to-speech engine once (German if the default locale is German) and speaks
     * textToSayOnInit as soon as the engine is ready.
     */
    public void initIfNecessary(Context context, final String textToSayOnInit) {
        if (!initDone) {
            // Any language other than German keeps the default locale captured when the field was
            // initialised.
            if (Locale.getDefault().getISO3Language().equalsIgnoreCase("deu")) {
                locale = Locale.GERMAN;
            }
            // The constructor returns at once; the engine finishes binding later and only then
            // calls onInit with the outcome.
            textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    // Language and a speech rate of 2 (twice the normal rate of 1) are set only
                    // when setup did not report an error.
                    if (status != TextToSpeech.ERROR) {
                        textToSpeech.setLanguage(locale);
                        textToSpeech.setSpeechRate(2);
                    }
                    // The greeting is spoken whatever the status, and QUEUE_FLUSH drops anything
                    // queued before it.
                    textToSpeech.speak(textToSayOnInit, TextToSpeech.QUEUE_FLUSH, null);
                }
            });
            // Set right after construction rather than inside onInit, so a second call arriving
            // before onInit runs does not create a second engine.
            initDone = true;
        }
    }

    /*
     * params:
     * textToSay must not be null
     */
    public void sayText(Context context, String textToSay, boolean uppercaseCharWithDifferentPitch, String textToSayOnInit) {
        initIfNecessary(context, textToSayOnInit);

        boolean isCapitalLetter = (textToSay.length() == 1) && Character.isUpperCase(textToSay.charAt(0));
        if (textToSay.equals(localize(context, "Ä", false))) {
            isCapitalLetter = true;
        }
        if (textToSay.equals(localize(context, "Ö", false))) {
            isCapitalLetter = true;
        }
        if (textToSay.equals(localize(context, "Ü", false))) {
            isCapitalLetter = true;
        }
        if (textToSay.equals(localize(context, "X", false))) {
            isCapitalLetter = true;
        }
        // Pitch is set on every call because it stays on the engine; without the else branch a low
        // pitch from a capital would carry over to the next text.
        if (isCapitalLetter) {
            textToSpeech.setPitch(0.5f);
        } else {
            textToSpeech.setPitch(1f);
        }
        // An empty string skips speaking, but the pitch has already been changed.
        if (textToSay != null && textToSay.length() > 0) {
            // QUEUE_FLUSH interrupts the previous utterance, so fast key presses announce only the
            // latest key.
            textToSpeech.speak(textToSay, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    /*
     * Be sure to call this method in the onDestroy method of your activity!
     */
    public void destroy(){
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
            this.initDone = false;
        }
    }

    /*
     * param textToSay may be null
     * Comparisons are case-sensitive
     */
    @SuppressLint("DefaultLocale")
    public String localize(Context context, String textToSay, boolean sayUppercaseLetters) {
        if (textToSay == null) {
            textToSay = null;
        } else if (textToSay.equals("!")) {
            textToSay = context.getString(R.string.pronounce_exclamation_mark);
        } else if (textToSay.equals("?")) {
            textToSay = context.getString(R.string.pronounce_question_mark);
        } else if (textToSay.equals(" ")) {
            textToSay = context.getString(R.string.pronounce_space);
        } else if (textToSay.equals("(")) {
            textToSay = context.getString(R.string.pronounce_open_bracket);
        } else if (textToSay.equals(")")) {
            textToSay = context.getString(R.string.pronounce_close_bracket);
        } else if (textToSay.equals("/")) {
            textToSay = context.getString(R.string.pronounce_slash);
        } else if (textToSay.equals("\\")) {
            textToSay = context.getString(R.string.pronounce_backslash);
        } else if (textToSay.equals(".")) {
            textToSay = context.getString(R.string.pronounce_period);
        } else if (textToSay.equals(",")) {
            textToSay = context.getString(R.string.pronounce_comma);
        } else if (textToSay.equals(";")) {
            textToSay = context.getString(R.string.pronounce_semicolon);
        } else if (textToSay.equals(":")) {
            textToSay = context.getString(R.string.pronounce_colon);
        } else if (textToSay.equals("'")) {
            textToSay = context.getString(R.string.pronounce_single_quote);
        } else if (textToSay.equals("-")) {
            textToSay = context.getString(R.string.pronounce_minus);
        } else if (textToSay.equals("§")) {
            textToSay = context.getString(R.string.pronounce_paragraph);
        } else if (textToSay.equals("&")) {
            textToSay = context.getString(R.string.pronounce_ampersand);
        } else if (textToSay.equals("³")) {
            textToSay = context.getString(R.string.pronounce_cubic);
        } else if (textToSay.equals("" + BrightKeyboardView.KeyCode.BACKSPACE)) {
            textToSay = context.getString(R.string.pronounce_backspace);
        } else if (textToSay.equals("" + BrightKeyboardView.KeyCode.SHIFT)) {
            textToSay = context.getString(R.string.pronounce_shift);
        } else if (textToSay.equals("" + BrightKeyboardView.KeyCode.CONTROL)) {
            textToSay = context.getString(R.string.pronounce_control);
        } else if (textToSay.equals("" + BrightKeyboardView.KeyCode.SYSTEM_SYMBOL)) {
            textToSay = context.getString(R.string.pronounce_system_symbol);
        } else if (textToSay.equals("" + BrightKeyboardView.KeyCode.ENTER)) {
            textToSay = context.getString(R.string.pronounce_enter);
        } else if (textToSay.equals("" + BrightKeyboardView.KeyCode.HIDE)) {
            textToSay = context.getString(R.string.pronounce_hide);
        } else if (textToSay.equals("" + BrightKeyboardView.KeyCode.DELETE)) {
            textToSay = context.getString(R.string.pronounce_delete);
        } else if (textToSay.equals("" + BrightKeyboardView.KeyCode.CHANGE_LAYOUT)) {
            textToSay = context.getString(R.string.pronounce_change_layout);
        } else if (textToSay.equals("" + BrightKeyboardView.KeyCode.OPTIONS)) {
            textToSay = context.getString(R.string.pronounce_options);
        } else if (textToSay.equals("" + BrightKeyboardView.KeyCode.SPEECH_INPUT)) {
            textToSay = context.getString(R.string.pronounce_speech_input);
        } else if (textToSay.equals("" + BrightKeyboardView.KeyCode.UNDO)) {
            textToSay = context.getString(R.string.pronounce_undo);
        } else if (textToSay.equals("" + BrightKeyboardView.KeyCode.REDO)) {
            textToSay = context.getString(R.string.pronounce_redo);
        } else if (textToSay.equals("" + BrightKeyboardView.KeyCode.CAPS_LOCK)) {
            textToSay = context.getString(R.string.pronounce_caps_lock);
        } else if (textToSay.equals("" + BrightKeyboardView.KeyCode.PAGE_UP)) {
            textToSay = context.getString(R.string.pronounce_page_up);
        } else if (textToSay.equals("" + BrightKeyboardView.KeyCode.PAGE_DOWN)) {
            textToSay = context.getString(R.string.pronounce_page_down);
        } else if (textToSay.equals("" + BrightKeyboardView.KeyCode.PASTE)) {
            textToSay = context.getString(R.string.pronounce_paste);
        } else if (textToSay.equals("" + BrightKeyboardView.KeyCode.CUT)) {
            textToSay = context.getString(R.string.pronounce_cut);
        } else if (textToSay.equals("" + BrightKeyboardView.KeyCode.COPY)) {
            textToSay = context.getString(R.string.pronounce_copy);
        } else if (textToSay.equals("" + BrightKeyboardView.KeyCode.SELECT_ALL)) {
            textToSay = context.getString(R.string.pronounce_select_all);
        } else if (textToSay.equals("" + BrightKeyboardView.KeyCode.TIMESTAMP)) {
            textToSay = context.getString(R.string.pronounce_timestamp);
        } else if (textToSay.equals("" + BrightKeyboardView.KeyCode.INSERT)) {
            textToSay = context.getString(R.string.pronounce_insert);
        } else if (textToSay.equals("" + BrightKeyboardView.KeyCode.PRINT)) {
            textToSay = context.getString(R.string.pronounce_print);
        } else if (textToSay.equals("Esc")) {
            textToSay = context.getString(R.string.pronounce_escape);
        } else if (textToSay.equals("Ctrl")) {
            textToSay = context.getString(R.string.pronounce_control_abbreviated_text);
        } else if (textToSay.equals("" + BrightKeyboardView.KeyCode.ESCAPE)) {
            textToSay = context.getString(R.string.pronounce_escape);
        } else if (textToSay.equals("" + BrightKeyboardView.KeyCode.CURSOR_UP)) {
            textToSay = context.getString(R.string.pronounce_cursor_up);
        } else if (textToSay.equals("" + BrightKeyboardView.KeyCode.CURSOR_DOWN)) {
            textToSay = context.getString(R.string.pronounce_cursor_down);
        } else if (textToSay.equals("" + BrightKeyboardView.KeyCode.CURSOR_LEFT)) {
            textToSay = context.getString(R.string.pronounce_cursor_left);
        } else if (textToSay.equals("" + BrightKeyboardView.KeyCode.CURSOR_RIGHT)) {
            textToSay = context.getString(R.string.pronounce_cursor_right);
        } else if (textToSay.equals("\"")) {
            textToSay = context.getString(R.string.pronounce_double_quote);
        } else if (textToSay.equals("|")) {
            textToSay = context.getString(R.string.pronounce_pipe);
        } else if (textToSay.equals("¢")) {
            textToSay = context.getString(R.string.pronounce_cent);
        } else if (textToSay.equals("¦")) {
            textToSay = context.getString(R.string.pronounce_interrupted_line);
        } else if (textToSay.equals("•")) {
            textToSay = context.getString(R.string.pronounce_bulletpoint);
        } else if (textToSay.equals("{")) {
            textToSay = context.getString(R.string.pronounce_open_curly_bracket);
        } else if (textToSay.equals("}")) {
            textToSay = context.getString(R.string.pronounce_closed_curly_bracket);
        } else if (textToSay.equals("[")) {
            textToSay = context.getString(R.string.pronounce_open_square_bracket);
        } else if (textToSay.equals("]")) {
            textToSay = context.getString(R.string.pronounce_closed_square_bracket);
        } else if (textToSay.equals("´")) {
            textToSay = context.getString(R.string.pronounce_appostroph);
        } else if (textToSay.equals("x")) {
            textToSay = context.getString(R.string.pronounce_lowercase_x);
        } else if (textToSay.equals("X")) {
            textToSay = context.getString(R.string.pronounce_capital_x);
        } else if (textToSay.equals("®")) {
            textToSay = context.getString(R.string.pronounce_registered_trademark);
        } else if (textToSay.equals("¶")) {
            textToSay = context.getString(R.string.pronounce_line_break);
        } else if (textToSay.equals("¬")) {
            textToSay = context.getString(R.string.pronounce_not_symbol);
        } else if (textToSay.equals("«")) {
            textToSay = context.getString(R.string.pronounce_quote_left);
        } else if (textToSay.equals("»")) {
            textToSay = context.getString(R.string.pronounce_quote_right);
        } else if (textToSay.equals("‰")) {
            textToSay = context.getString(R.string.pronounce_per_mile);
        } else if (textToSay.equals("´")) {
            textToSay = context.getString(R.string.pronounce_accent);
        } else if (textToSay.equals("¨")) {
            textToSay = context.getString(R.string.pronounce_diaeresis);
        } else if (textToSay.equals("±")) {
            textToSay = context.getString(R.string.pronounce_plus_minus);
        } else if (textToSay.equals("ä")) {
            textToSay = context.getString(R.string.pronounce_lowercase_a_umlaut);
        } else if (textToSay.equals("ö")) {
            textToSay = context.getString(R.string.pronounce_lowercase_o_umlaut);
        } else if (textToSay.equals("ü")) {
            textToSay = context.getString(R.string.pronounce_lowercase_u_umlaut);
        } else if (textToSay.equals("Ä")) {
            textToSay = context.getString(R.string.pronounce_capital_a_umlaut);
        } else if (textToSay.equals("Ö")) {
            textToSay = context.getString(R.string.pronounce_capital_o_umlaut);
        } else if (textToSay.equals("Ü")) {
            textToSay = context.getString(R.string.pronounce_capital_u_umlaut);
        } else if (textToSay.equals("´")) {
            textToSay = context.getString(R.string.pronounce_accent);
        } else if (textToSay.equals("γ")) {
            textToSay = context.getString(R.string.pronounce_gamma);
        } else if (textToSay.equals("^")) {
            textToSay = context.getString(R.string.pronounce_gravis);
        } else {
            // Reached only when no symbol, letter or key code matched; an emoji is replaced by its
            // label from getEmojiToLabelMap, passed through EasyUtil.nullValue with "" as the
            // second argument.
            if (EmojiUtil.EMOJIS_SET.contains(textToSay)) {
                textToSay = EasyUtil.nullValue(EmojiUtil.getEmojiToLabelMap(context).get(textToSay), "");
            }
        }
        return textToSay;
    }

}
