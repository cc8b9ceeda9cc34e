/*
 * Value object recording which alternative was used for an answered question, with its answer id,
 * question name, treatment group and project id.
 */
package com.unity3d.gametune.analytics;

public class UseEvent {
    private String _unityProjectId;
    private String _questionName;
    private String _answerId;
    private String _treatmentGroup;
    private String _chosenAlternative;

    /**
     * Arguments come in the order answerId then questionName, the reverse of the field
     * declarations. Swapping them at a call site still compiles, since both are Strings.
     */
    public UseEvent(String unityProjectId, String answerId, String questionName, String treatmentGroup, String chosenAlternative) {
        _unityProjectId = unityProjectId;
        _answerId = answerId;
        _questionName = questionName;
        _treatmentGroup = treatmentGroup;
        _chosenAlternative = chosenAlternative;
    }

    public String getUnityProjectId() {
        return _unityProjectId;
    }

    public String getAnswerId() {
        return _answerId;
    }

    public String getQuestionName() {
        return _questionName;
    }

    public String getTreatmentGroup() {
        return _treatmentGroup;
    }

    public String getChosenAlternative() {
        return _chosenAlternative;
    }
}
