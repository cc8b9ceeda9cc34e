/*
 * A single-method callback, so a lambda or method reference fits.
 */
package com.unity3d.gametune;

/**
 * Receives the answer of an asked question.
 */
public interface IUnityGameTuneAnswerListener {
    void onAnswerReceived(Answer answer);
}
