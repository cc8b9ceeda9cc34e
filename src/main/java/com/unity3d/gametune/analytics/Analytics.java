/*
 * Forwards analytics events coming from the web app to one listener supplied by the app.
 * setEventDelegate stores the listener in a static field that every call reads. Each exposed
 * method checks for the listener and builds an event, parsing the JSON payload through EventParser
 * and attaching the project id from ClientProperties. It hands the event to the listener and then
 * always invokes the web-view callback.
 */
package com.unity3d.gametune.analytics;

import com.unity3d.gametune.helpers.EventParser;
import com.unity3d.gametune.properties.ClientProperties;
import com.unity3d.gametune.webview.bridge.WebViewCallback;
import com.unity3d.gametune.webview.bridge.WebViewExposed;

import org.json.JSONException;
import org.json.JSONObject;

public class Analytics {

    /**
     * Null until setEventDelegate is called; passing null later turns off all forwarding again.
     */
    private static IUnityGameTuneEventListener _eventListener;

    public static void setEventDelegate(IUnityGameTuneEventListener listener) {
        _eventListener = listener;
    }

    public static boolean isListenerProvided() {
        return _eventListener != null;
    }

    @WebViewExposed
    public static void appStartEvent(final WebViewCallback callback) {
        if (_eventListener != null) {
            _eventListener.onAppStartEvent(new AppStartEvent(ClientProperties.getProjectId()));
        }

        // Invoked whether or not a listener exists, so the web-side call always completes.
        callback.invoke();
    }

    @WebViewExposed
    public static void useEvent(final String answerJson, final WebViewCallback callback) {
        // JSON is parsed only when a listener is set; otherwise the payload is discarded unread.
        if (_eventListener != null) {
            // Stays null if the JSON fails to parse or EventParser yields nothing, and then the
            // listener is not called.
            UseEvent useEvent = null;
            try {
                JSONObject jsonObject = new JSONObject(answerJson);
                useEvent = EventParser.jsonToUseEvent(jsonObject, ClientProperties.getProjectId());
            } catch (JSONException e) {
                // ignore invalid data
            }

            if (useEvent != null) {
                _eventListener.onUseEvent(useEvent);
            }
        }

        // Reached on every path, including malformed JSON, so the web side never waits on this
        // call.
        callback.invoke();
    }

    @WebViewExposed
    public static void rewardEvent(final String rewardJson, final WebViewCallback callback) {
        if (_eventListener != null) {
            RewardEvent rewardEvent = null;
            try {
                final JSONObject jsonObject = new JSONObject(rewardJson);
                rewardEvent = EventParser.jsonToRewardEvent(jsonObject, ClientProperties.getProjectId());
            } catch (final JSONException e) {
                // ignore invalid data
            }

            if (rewardEvent != null) {
                _eventListener.onRewardEvent(rewardEvent);
            }
        }

        callback.invoke();
    }

    @WebViewExposed
    public static void questionEvent(final String questionJson, final WebViewCallback callback) {
        if (_eventListener != null) {
            QuestionEvent questionEvent = null;
            try {
                JSONObject jsonObject = new JSONObject(questionJson);
                questionEvent = EventParser.jsonToQuestionEvent(jsonObject, ClientProperties.getProjectId());
            } catch (JSONException e) {
                // ignore invalid data
            }

            if (questionEvent != null) {
                _eventListener.onQuestionEvent(questionEvent);
            }
        }

        callback.invoke();
    }
}
