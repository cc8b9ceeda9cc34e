/*
 * Value object for a question event, as returned by EventParser: project id, name, answer type and
 * alternatives. The constructor takes alternatives before answerType. The alternatives array is
 * stored and returned as given, so callers share the same array.
 */
package com.unity3d.gametune.analytics;

import com.unity3d.gametune.Alternative;
import com.unity3d.gametune.AnswerType;

public class QuestionEvent {
    private String _unityProjectId;
    private String _name;
    private AnswerType _answerType;
    private Alternative[] _alternatives;

    public QuestionEvent(String unityProjectId, String name, Alternative[] alternatives, AnswerType answerType) {
        _unityProjectId = unityProjectId;
        _name = name;
        _answerType = answerType;
        _alternatives = alternatives;
    }

    public String getUnityProjectId() {
        return _unityProjectId;
    }

    public String getName() {
        return _name;
    }

    public AnswerType getAnswerType() {
        return _answerType;
    }

    public Alternative[] getAlternatives() {
        return _alternatives;
    }
}
