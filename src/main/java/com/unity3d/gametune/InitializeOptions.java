/*
 * Holds mutable initialization settings with defaults: an empty user id, privacy consent "none", a
 * 5000 ask-questions timeout, and test mode and the off switch both false.
 */
package com.unity3d.gametune;

public class InitializeOptions {
    private String _userId;
    private String _privacyConsent;
    private int _askQuestionsTimeout;
    private boolean _testMode;
    private boolean _gameTuneOff;

    public InitializeOptions() {
        _userId = "";
        _privacyConsent = "none";
        _askQuestionsTimeout = 5000;
        _testMode = false;
        _gameTuneOff = false;
    }

    public void setUserId(String value)
    {
        // A null value is ignored and the earlier user id is kept.
        if(value != null){
            _userId = value;
        }
    }
    public String getUserId() { return _userId; }

    public void setPrivacyConsent(boolean value)
    {
        // Consent stays "none" until this is called, and after that it can only be "given" or
        // "denied".
        _privacyConsent = value ? "given" : "denied";
    }
    public String getPrivacyConsent() { return _privacyConsent; }

    public void setAskQuestionsTimeout(int value)
    {
        // Any int is accepted, including zero or negative values.
        _askQuestionsTimeout = value;
    }
    public int getAskQuestionsTimeout() { return _askQuestionsTimeout; }

    public void setTestMode(boolean value)
    {
        _testMode = value;
    }
    public boolean getTestMode() { return _testMode; }

    public void setGameTuneOff(boolean value) { _gameTuneOff = value; }
    public boolean isGameTuneOff() { return _gameTuneOff; }
}
