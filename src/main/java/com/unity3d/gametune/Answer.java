/*
 * Holds the immutable result of a question: id, question name, treatment group, the chosen
 * alternative's name, and model name and version. The shorter constructor sets model name and
 * version to empty strings. The chosen name is wrapped in an Alternative with no attributes. use
 * reports the choice through UnityGameTune.sendUseEvent only when isValid passes.
 */
package com.unity3d.gametune;

public class Answer {
    private final String _id;
    private final String _name;
    private final String _treatmentGroup;
    private final Alternative _chosenAlternative;
    private final String _modelName;
    private final String _modelVersion;

    public Answer(String id, String name, String treatmentGroup, String chosenAlternativeName) {
        _id = id;
        _name = name;
        _treatmentGroup = treatmentGroup;
        _chosenAlternative = new Alternative(chosenAlternativeName);
        _modelName = "";
        _modelVersion = "";
    }

    public Answer(String id, String name, String treatmentGroup, String chosenAlternativeName, String modelName, String modelVersion) {
        _id = id;
        _name = name;
        _treatmentGroup = treatmentGroup;
        _chosenAlternative = new Alternative(chosenAlternativeName);
        _modelName = modelName;
        _modelVersion = modelVersion;
    }

    public String getName() {
        return _name;
    }

    public String getValue() {
        return _chosenAlternative.getName();
    }

    public String getTreatmentGroup() {
        return _treatmentGroup;
    }

    public String getId() {
        return _id;
    }

    public String getModelName() {
        return _modelName;
    }

    public String getModelVersion() {
        return _modelVersion;
    }

    public void use() {
        // Nothing is sent for a null id, an empty name or an empty chosen name.
        if(!isValid()) return;
        UnityGameTune.sendUseEvent(_id, _name, _chosenAlternative.getName());
    }

    public boolean isValid() {
        // The id is only checked against null, so the empty id set by Question.returnDefaultAnswer
        // still counts as valid.
        return _id != null && isNotNullOrEmpty(_name) && _chosenAlternative != null && _chosenAlternative.isValid();
    }

    private boolean isNotNullOrEmpty(String value) {
        return value != null && !value.isEmpty();
    }
}
