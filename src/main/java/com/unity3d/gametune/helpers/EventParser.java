/*
 * Converts JSON objects into use, reward and question events, tagging each with the given project
 * id. Reward attributes and alternative attributes both go through jsonToAttributes, which drops
 * incomplete entries. Required keys are read with org.json getters, so a missing key throws
 * JSONException instead of yielding a partial event. All methods are static and share no state.
 */
package com.unity3d.gametune.helpers;

import com.unity3d.gametune.Alternative;
import com.unity3d.gametune.AnswerType;
import com.unity3d.gametune.analytics.QuestionEvent;
import com.unity3d.gametune.analytics.RewardEvent;
import com.unity3d.gametune.analytics.UseEvent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventParser {

  /**
   * Keeps only entries whose name and value are both present and non-empty, and a repeated name
   * keeps the later value. For example, [{"name":"a","value":"1"},{"name":"b"}] yields {a=1}.
   */
  public static Map<String, Object> jsonToAttributes(JSONArray attributesJson) throws JSONException {
    Map<String, Object> attributes = new HashMap<>();

    for (int k = 0; k < attributesJson.length(); k++) {
      JSONObject attributeJson = attributesJson.getJSONObject(k);

      String attrName = attributeJson.has("name") ? attributeJson.getString("name") : "";
      String attrValue = attributeJson.has("value") ? attributeJson.getString("value") : "";

      if (attrName != null && !attrName.isEmpty() && attrValue != null && !attrValue.isEmpty()) {
        attributes.put(attrName, attrValue);
      }
    }
    return attributes;
  }

  public static UseEvent jsonToUseEvent(JSONObject eventJson, String unityProjectId) throws JSONException {
    // The three keys are all required, so the event fails as a whole if any one is absent.
    String answerId = eventJson.getString("decision_id");
    String questionName = eventJson.getString("decision_name");
    String answerTreatmentGroup = eventJson.getString("treatment_group");

    // Only the chosen alternative's name is kept; its other fields are ignored.
    JSONObject alternativeJson = eventJson.getJSONObject("chosen_alternative");
    String chosenAlternativeName = alternativeJson.getString("name");

    return new UseEvent(unityProjectId, answerId, questionName, answerTreatmentGroup, chosenAlternativeName);
  }

  public static RewardEvent jsonToRewardEvent(JSONObject eventJson, String unityProjectId) throws JSONException {
    String name = eventJson.getString("name");
    // The attributes array is required even when empty; an empty array gives an empty map.
    JSONArray attributesJson = eventJson.getJSONArray("attributes");
    Map<String, Object> attributes = jsonToAttributes(attributesJson);

    return new RewardEvent(unityProjectId, name, attributes);
  }

  public static QuestionEvent jsonToQuestionEvent(JSONObject eventJson, String unityProjectId) throws JSONException {
    String name = eventJson.getString("decision_name");

    // A missing answer_type falls back to NEW_UNTIL_USED. The check below is exact and
    // case-sensitive, so "always_new" or any unknown value also ends up as NEW_UNTIL_USED.
    String answerTypeString = eventJson.has("answer_type") ? eventJson.getString("answer_type") : AnswerType.NEW_UNTIL_USED.toString();
    final AnswerType answerType;
    if (answerTypeString.equals("ALWAYS_NEW")) {
      answerType = AnswerType.ALWAYS_NEW;
    } else {
      answerType = AnswerType.NEW_UNTIL_USED;
    }

    JSONArray alternativesJson = eventJson.getJSONArray("alternatives");
    // Alternatives keep their JSON order and index.
    Alternative[] alternatives = new Alternative[alternativesJson.length()];
    for (int i = 0; i < alternativesJson.length(); i++) {
      JSONObject alternativeJson = alternativesJson.getJSONObject(i);
      String alternativeName = alternativeJson.getString("name");
      JSONArray attributesJson = alternativeJson.getJSONArray("attributes");
      // An empty array selects the name-only constructor. A non-empty array whose entries are all
      // filtered out still uses the two-argument form with an empty map.
      if (attributesJson.length() == 0) {
        alternatives[i] = new Alternative(alternativeName);
      } else {
        Map<String, Object> attributes = jsonToAttributes(attributesJson);
        alternatives[i] = new Alternative(alternativeName, attributes);
      }
    }
    return new QuestionEvent(unityProjectId, name, alternatives, answerType);
  }
}
