package com.unity3d.gametune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.unity3d.gametune.analytics.AppStartEvent;
import com.unity3d.gametune.analytics.IUnityGameTuneEventListener;
import com.unity3d.gametune.analytics.QuestionEvent;
import com.unity3d.gametune.analytics.RewardEvent;
import com.unity3d.gametune.analytics.UseEvent;
import com.unity3d.gametune.properties.SdkProperties;
import com.unity3d.gametune.webview.WebViewApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import standin.WebAppStandIn;

public class JobsTest extends SdkTestCase {
    /**
     * JUnit builds a new instance per test, so these lists start empty each time. Answers are
     * appended in delivery order, which is why faultyRepliesGiveDefaultAnswers reads indexes 0 to
     * 3 for its four asks.
     */
    private final List<Answer> colorAnswers = new ArrayList<>();
    private final List<Answer> sizeAnswers = new ArrayList<>();

    /**
     * Plain string alternatives, with "red" first; every test that expects a default answer
     * expects exactly this first alternative.
     */
    private Question colorQuestion() {
        return UnityGameTune.createQuestion("color", new String[]{"red", "blue", "green"}, colorAnswers::add);
    }

    /**
     * Each alternative carries a width attribute, so tests can check that attributes travel to the
     * web app and come back in question events; "small" is the first alternative and so the
     * default.
     */
    private Question sizeQuestion() {
        return Question.newBuilder().withName("size")
            .withAlternatives(new Alternative[]{
                Alternative.newBuilder().withName("small").withAttribute("width", "10").build(),
                Alternative.newBuilder().withName("large").withAttribute("width", "30").build()})
            .withAnswerListener(sizeAnswers::add)
            .build();
    }

    /**
     * Blocks until initialization ends and fails the test unless it ended INITIALIZED, so the web
     * app has loaded before the test goes on; a null listener means no analytics events are
     * collected.
     */
    private void initialize(InitializeOptions options, IUnityGameTuneEventListener listener) throws InterruptedException {
        UnityGameTune.initialize(activity, "project-1", options, listener);
        awaitInitialization();
        assertEquals(SdkInitState.INITIALIZED, SdkProperties.getInitState());
    }

    @Test
    public void questionsAskedTogetherAreAnsweredFromTheirOwnAlternatives() throws Exception {
        initialize(new InitializeOptions(), null);
        UnityGameTune.askQuestions(colorQuestion(), sizeQuestion());
        idleMainLooper();

        assertEquals(1, colorAnswers.size());
        assertEquals(1, sizeAnswers.size());
        Answer color = colorAnswers.get(0);
        Answer size = sizeAnswers.get(0);
        assertTrue(Arrays.asList("red", "blue", "green").contains(color.getValue()));
        assertTrue(Arrays.asList("small", "large").contains(size.getValue()));
        assertFalse(color.getId().isEmpty());
        assertFalse(size.getTreatmentGroup().isEmpty());
        assertEquals("stand_in", color.getModelName());
        assertTrue(color.getModelVersion().matches("[0-9]+"));
        // An invocation is [class, method, params, callbackId]. Its params[0] holds the questions
        // as a JSON string, and element 1 of that is the size question. The size question's second
        // alternative, "large", carries its attributes as a list of name/value objects.
        JSONObject sent = new JSONArray(WebAppStandIn.askInvocations.get(0).getJSONArray(2).getString(0)).getJSONObject(1);
        assertEquals("width", sent.getJSONArray("alternatives").getJSONObject(1).getJSONArray("attributes").getJSONObject(0).getString("name"));
    }

    @Test
    public void usedAnswersReachTheService() throws Exception {
        initialize(new InitializeOptions(), null);
        Question question = colorQuestion();
        UnityGameTune.askQuestions(question);
        idleMainLooper();
        Answer answer = colorAnswers.get(0);
        // Using the answer sends its decision id. Calling question.use without an answer sends an
        // empty decision_id, as the second record shows.
        answer.use();
        question.use("green");
        idleMainLooper();

        assertEquals(2, WebAppStandIn.uses.size());
        JSONObject used = WebAppStandIn.uses.get(0);
        assertEquals(answer.getId(), used.getString("decision_id"));
        assertEquals("color", used.getString("decision_name"));
        assertEquals(answer.getValue(), used.getJSONObject("chosen_alternative").getString("name"));
        assertEquals("", WebAppStandIn.uses.get(1).getString("decision_id"));
        assertEquals("green", WebAppStandIn.uses.get(1).getJSONObject("chosen_alternative").getString("name"));
    }

    @Test
    public void questionsAskedBeforeInitializeAreAnsweredOnceItEnds() throws Exception {
        // Asked before initialize, so nothing is answered yet; the answer arrives while the helper
        // awaits initialization, with no further idle needed.
        UnityGameTune.askQuestions(colorQuestion());
        assertTrue(colorAnswers.isEmpty());
        initialize(new InitializeOptions(), null);

        assertEquals(1, colorAnswers.size());
        assertFalse(colorAnswers.get(0).getId().isEmpty());
    }

    @Test
    public void switchedOffGivesDefaultsAndSendsNothing() throws Exception {
        // A reward and an ask come before initialize, and an ask and an attribute come after it,
        // with GameTune switched off. Every answer is the first alternative, no config is fetched,
        // the web app never loads (loadParams stays null) and the attribute is not kept.
        UnityGameTune.askQuestions(colorQuestion());
        UnityGameTune.rewardEvent("level_up");
        InitializeOptions options = new InitializeOptions();
        options.setGameTuneOff(true);
        UnityGameTune.initialize(activity, "project-1", options);
        UnityGameTune.askQuestions(sizeQuestion());
        UnityGameTune.setUserAttribute("level", "3");
        awaitInitialization();

        assertEquals("red", colorAnswers.get(0).getValue());
        assertEquals("small", sizeAnswers.get(0).getValue());
        assertEquals(0, server.configRequests.get());
        assertNull(WebAppStandIn.loadParams);
        assertTrue(UnityGameTune.getUserAttributes().isEmpty());
    }

    @Test
    public void rewardEventsReachTheServiceWithTheirAttributes() throws Exception {
        // Sent before initialize, yet still delivered, and first, ahead of the two rewards sent
        // later.
        UnityGameTune.rewardEvent("level_up");
        initialize(new InitializeOptions(), null);
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("coins", 5);
        UnityGameTune.rewardEvent("purchase", attributes);
        // Names and values are paired by index, so this gives the single attribute color=red.
        UnityGameTune.rewardEventByArrays("gem", new String[]{"color"}, new String[]{"red"});
        idleMainLooper();

        assertEquals(3, WebAppStandIn.rewards.size());
        assertEquals("level_up", WebAppStandIn.rewards.get(0).getString("name"));
        assertEquals(0, WebAppStandIn.rewards.get(0).getJSONArray("attributes").length());
        JSONObject coins = WebAppStandIn.rewards.get(1).getJSONArray("attributes").getJSONObject(0);
        assertEquals("coins", coins.getString("name"));
        // An Integer attribute reaches the service as the string "5".
        assertEquals("5", coins.getString("value"));
        assertEquals("red", WebAppStandIn.rewards.get(2).getJSONArray("attributes").getJSONObject(0).getString("value"));
    }

    @Test
    public void userAttributesReachTheService() throws Exception {
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("country", "FI");
        // The empty key and the null value are left out of both what is sent and what is kept, as
        // the expected map shows.
        attributes.put("", "skipped");
        attributes.put("empty", null);
        UnityGameTune.setUserAttributes(attributes);
        Map<String, Object> provided = new HashMap<>();
        provided.put("score", 10);
        UnityGameTune.initialize(activity, "project-1", new InitializeOptions(), null, () -> provided);
        awaitInitialization();
        UnityGameTune.setUserAttribute("level", (Object) 3);
        UnityGameTune.setUserAttribute("tier", "gold");
        // Changed after initialize, yet 11 is what arrives, so the provider's map is read again
        // after this point and not only once at initialize.
        provided.put("score", 11);
        UnityGameTune.rewardEvent("level_up");
        idleMainLooper();

        Map<String, String> expected = new HashMap<>();
        expected.put("country", "FI");
        expected.put("score", "11");
        expected.put("level", "3");
        expected.put("tier", "gold");
        assertEquals(expected, WebAppStandIn.userAttributes);
        assertEquals(expected, UnityGameTune.getUserAttributes());
    }

    @Test
    public void privacyConsentReachesTheService() throws Exception {
        UnityGameTune.setPrivacyConsent(false);
        initialize(new InitializeOptions(), null);
        // Consent set before initialize is passed to loadComplete as its third parameter; after
        // that, each change is sent on its own, in order.
        assertEquals("denied", WebAppStandIn.loadParams.getString(2));

        UnityGameTune.setPrivacyConsent(true);
        UnityGameTune.setPrivacyConsent(false);
        idleMainLooper();
        assertEquals(Arrays.asList("given", "denied"), WebAppStandIn.consents);
    }

    @Test
    public void analyticsEventsReachTheListener() throws Exception {
        List<Object> events = new ArrayList<>();
        initialize(new InitializeOptions(), new IUnityGameTuneEventListener() {
            public void onAppStartEvent(AppStartEvent event) { events.add(event); }
            public void onUseEvent(UseEvent event) { events.add(event); }
            public void onRewardEvent(RewardEvent event) { events.add(event); }
            public void onQuestionEvent(QuestionEvent event) { events.add(event); }
        });
        UnityGameTune.askQuestions(sizeQuestion());
        idleMainLooper();
        Answer answer = sizeAnswers.get(0);
        answer.use();
        UnityGameTune.rewardEventByArrays("gem", new String[]{"color"}, new String[]{"red"});
        idleMainLooper();

        assertEquals(4, events.size());
        assertEquals("project-1", ((AppStartEvent) events.get(0)).getUnityProjectId());
        QuestionEvent question = (QuestionEvent) events.get(1);
        assertEquals("size", question.getName());
        // A question built without an answer type reports NEW_UNTIL_USED.
        assertEquals(AnswerType.NEW_UNTIL_USED, question.getAnswerType());
        assertEquals("30", question.getAlternatives()[1].getAttributes().get("width"));
        UseEvent use = (UseEvent) events.get(2);
        assertEquals(answer.getId(), use.getAnswerId());
        assertEquals(answer.getTreatmentGroup(), use.getTreatmentGroup());
        assertEquals(answer.getValue(), use.getChosenAlternative());
        RewardEvent reward = (RewardEvent) events.get(3);
        assertEquals("gem", reward.getName());
        assertEquals("red", reward.getAttributes().get("color"));
    }

    @Test
    public void faultyRepliesGiveDefaultAnswers() throws Exception {
        initialize(new InitializeOptions(), null);
        WebAppStandIn.answering = false;

        // An ERROR status gives every question its first alternative.
        replyToNextAsk("ERROR", "");
        assertEquals("red", colorAnswers.get(0).getValue());
        assertEquals("small", sizeAnswers.get(0).getValue());

        // An OK status whose payload is not JSON also falls back to the defaults.
        replyToNextAsk("OK", "not json");
        assertEquals("red", colorAnswers.get(1).getValue());
        assertEquals("small", sizeAnswers.get(1).getValue());

        // The reply holds only the size decision, so size takes it with id d-1, while color gets
        // its default with an empty id.
        replyToNextAsk("OK", "[{\"decision_id\":\"d-1\",\"decision_name\":\"size\",\"treatment_group\":\"A\","
            + "\"chosen_alternative\":{\"name\":\"large\"}}]");
        assertEquals("red", colorAnswers.get(2).getValue());
        assertEquals("", colorAnswers.get(2).getId());
        assertEquals("large", sizeAnswers.get(2).getValue());
        assertEquals("d-1", sizeAnswers.get(2).getId());

        // With the state FAILED, the default answer is there straight after the ask, with no
        // looper idle in between.
        SdkProperties.setInitState(SdkInitState.FAILED);
        UnityGameTune.askQuestions(colorQuestion());
        assertEquals("red", colorAnswers.get(3).getValue());
    }

    /** Asks both questions and replies in the web app's place with the given status and payload. */
    private void replyToNextAsk(String status, String payload) throws Exception {
        UnityGameTune.askQuestions(colorQuestion(), sizeQuestion());
        idleMainLooper();
        JSONArray invocation = WebAppStandIn.askInvocations.get(WebAppStandIn.askInvocations.size() - 1);
        String askId = invocation.getJSONArray(2).getString(2);
        WebViewApp.getCurrentApp().handleCallback(invocation.getString(3), status, new JSONArray().put(askId).put(payload).toString());
    }

    @Test
    public void invalidQuestionInputGivesNull() {
        // Each case returns null: a null name, an empty name, fewer than two alternatives, an
        // alternative with an empty name, and a builder never given an answer listener.
        Alternative[] two = {new Alternative("a"), new Alternative("b")};
        assertNull(UnityGameTune.createQuestion(null, two, colorAnswers::add));
        assertNull(UnityGameTune.createQuestion("", two, colorAnswers::add));
        assertNull(UnityGameTune.createQuestion("q", new String[]{"a"}, colorAnswers::add));
        assertNull(UnityGameTune.createQuestion("q", new Alternative[]{new Alternative("a"), new Alternative("")}, colorAnswers::add));
        assertNull(Question.newBuilder().withName("q").withAlternatives(two).build());
    }
}
