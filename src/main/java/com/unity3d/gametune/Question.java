/*
 * Describes a decision to ask: a name, its alternatives, an answer type and a listener that
 * receives the answer. Builder.build validates the input through isQuestionInputValid and returns
 * null when it fails, so callers must check the result. When an answer arrives, returnAnswer or
 * returnDefaultAnswer stores it and passes it to the listener. getJSON serializes the name, the
 * answer type and each alternative.
 */
package com.unity3d.gametune;

import com.unity3d.gametune.log.DeviceLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Question {
    private final String _name;
    private final Alternative[] _alternatives;
    private Answer _answer;
    private final IUnityGameTuneAnswerListener _answerListener;
    private AnswerType _answerType;

    /**
     * The constructor does no validation, so the Builder is the checked way to create a question.
     */
    Question(String name, Alternative[] alternatives, AnswerType answerType, IUnityGameTuneAnswerListener answerListener) {
        _answer = null;
        _name = name;
        _alternatives = alternatives;
        _answerType = answerType;
        _answerListener = answerListener;
    }

    public void returnAnswer(Answer answer) {
        _answer = answer;
        // The listener is called on the caller's thread, and each later call replaces the stored
        // answer and notifies the listener again.
        _answerListener.onAnswerReceived(_answer);
    }

    public void returnDefaultAnswer() {
        // The fallback takes the first alternative with an empty id and treatment group, so
        // alternatives "red" and "blue" give the value "red". Builder-made questions have at least
        // two alternatives, so index 0 exists.
        _answer = new Answer("", _name, "", _alternatives[0].getName());
        _answerListener.onAnswerReceived(_answer);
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

    public JSONObject getJSON() throws JSONException {
        JSONObject decisionJson = new JSONObject();
        decisionJson.put("decision_name", _name);
        // The answer type is written in its string form, next to the decision name.
        decisionJson.put("answer_type", _answerType.toString());
        JSONArray alternativesJson = new JSONArray();
        for(Alternative alternative : _alternatives) {
            alternativesJson.put(alternative.getJSON());
        }
        decisionJson.put("alternatives", alternativesJson);
        return decisionJson;
    }

    public void use(String chosenAlternative) {
        // The event is sent with an empty id, and chosenAlternative is not compared against this
        // question's alternatives.
        UnityGameTune.sendUseEvent("", _name, chosenAlternative);
    }

    /**
     * Checks run in order and stop at the first failure, logging one error. For example, a single
     * alternative fails the length check before a null listener is ever looked at.
     */
    static boolean isQuestionInputValid(String name, Alternative[] alternatives, IUnityGameTuneAnswerListener answerListener) {
        if (name == null) {
            DeviceLog.error("Invalid input: question name cannot be null");
            return false;
        }
        if (name.isEmpty()) {
            DeviceLog.error("Invalid input: question name cannot be empty");
            return false;
        }

        if(alternatives == null) {
            DeviceLog.error("Invalid input: alternatives cannot be null");
            return false;
        }

        if(alternatives.length < 2) {
            DeviceLog.error("Invalid input: there should be at least two alternatives per question");
            return false;
        }

        // Each element must be non-null and have a non-empty name, while attributes are not
        // inspected.
        for(Alternative alternative: alternatives) {
            if(alternative == null) {
                DeviceLog.error("Invalid input: alternative cannot be null");
                return false;
            } else if(!alternative.isValid()) {
                DeviceLog.error("Invalid input: alternative name cannot be empty");
                return false;
            }
        }

        if (answerListener == null) {
            DeviceLog.error("Invalid input: IUnityGameTuneAnswerListener cannot be null");
            return false;
        }

        return true;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String name;
        private Alternative[] alternatives;
        private IUnityGameTuneAnswerListener answerListener;
        /**
         * The answer type falls back to NEW_UNTIL_USED when withAnswerType is never called.
         */
        private AnswerType answerType = AnswerType.NEW_UNTIL_USED;

        private Builder() {
        }

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withAlternatives(Alternative[] alternatives) {
            this.alternatives = alternatives;
            return this;
        }

        public Builder withAnswerType(AnswerType answerType) {
            this.answerType = answerType;
            return this;
        }

        public Builder withAnswerListener(IUnityGameTuneAnswerListener answerListener) {
            this.answerListener = answerListener;
            return this;
        }

        public Question build() {
            // Invalid input yields null rather than an exception, and the reason is only logged.
            if (!Question.isQuestionInputValid(this.name, this.alternatives, this.answerListener)) {
                return null;
            }

            return new Question(this.name, this.alternatives, this.answerType, this.answerListener);
        }
    }
}
