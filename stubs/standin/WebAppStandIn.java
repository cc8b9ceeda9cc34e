/*
 * Stand-in for the web app, not the real one: Robolectric runs no JavaScript, so this shadow of WebView plays
 * the part of the stand-in page (stubs/webapp.html) in Java, over the bridge's wire format. On load it calls
 * Sdk.loadComplete, then Sdk.initComplete. It answers askQuestions with a decision per question from that
 * question's own alternatives, and records use, reward, setUserAttributes and setGdprConsent as the service would
 * receive them. After enableAnalytics it calls Analytics.appStartEvent once, then questionEvent, useEvent and
 * rewardEvent for what it receives. A page without the stand-in's meta tag stays a plain page: nothing runs.
 */
package standin;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.unity3d.gametune.webview.WebViewApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class WebAppStandIn extends ShadowWebView {
    private static final String PAGE_MARKER = "<meta name=\"web-app\" content=\"stand-in\">";
    private static final String SDK = "com.unity3d.gametune.core.Sdk";
    private static final String ANALYTICS = "com.unity3d.gametune.analytics.Analytics";

    /** What the service would have received, oldest first. */
    public static JSONArray loadParams;
    public static final List<JSONArray> askInvocations = new ArrayList<>();
    public static final List<JSONObject> uses = new ArrayList<>();
    public static final List<JSONObject> rewards = new ArrayList<>();
    public static final Map<String, String> userAttributes = new HashMap<>();
    public static final List<String> consents = new ArrayList<>();
    /** When false, askQuestions stays unanswered, so that a test replies in the web app's place. */
    public static boolean answering = true;

    private interface Reply {
        void accept(JSONArray params) throws JSONException;
    }

    private final Map<String, Reply> _pendingCalls = new HashMap<>();
    private final Map<String, JSONObject> _unusedDecisions = new HashMap<>();
    private final Map<String, JSONObject> _decisionsById = new HashMap<>();
    private final Random _random = new Random();
    private boolean _running;
    private boolean _analytics;
    private String _consent;
    private int _lastCallId;

    public static void reset() {
        loadParams = null;
        askInvocations.clear();
        uses.clear();
        rewards.clear();
        userAttributes.clear();
        consents.clear();
        answering = true;
    }

    @Implementation
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        _running = data != null && data.contains(PAGE_MARKER);
        if (_running) {
            call(SDK, "loadComplete", params -> {
                loadParams = params;
                _consent = params.getString(2);
                call(SDK, "initComplete", null);
            });
        }
    }

    /**
     * Android's WebView runs any script and reports script errors to the page's console. Here only
     * handleCallback( and handleInvocation( calls have any effect, and other scripts are ignored.
     * Arguments that are not JSON throw IllegalStateException back into the calling code.
     */
    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        super.evaluateJavascript(script, resultCallback);
        if (!_running) {
            return;
        }
        try {
            JSONArray args = new JSONArray("[" + script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')) + "]");
            if (script.startsWith("handleCallback(")) {
                Reply reply = _pendingCalls.remove(args.getString(0));
                if (reply != null && "OK".equals(args.getString(1))) {
                    reply.accept(args.getJSONArray(2));
                }
            } else if (script.startsWith("handleInvocation(")) {
                JSONArray invocation = args.getJSONArray(0);
                handleInvocation(invocation.getString(1), invocation.getJSONArray(2), invocation);
            }
        } catch (JSONException e) {
            throw new IllegalStateException("Malformed call from native code: " + script, e);
        }
    }

    private void handleInvocation(String method, JSONArray params, JSONArray invocation) throws JSONException {
        String callbackId = invocation.getString(3);
        switch (method) {
            case "askQuestions":
                askInvocations.add(invocation);
                JSONArray questions = new JSONArray(params.getString(0));
                if (_analytics) {
                    for (int i = 0; i < questions.length(); i++) {
                        call(ANALYTICS, "questionEvent", null, questions.getJSONObject(i).toString());
                    }
                }
                if (answering) {
                    reply(callbackId, params.getString(2), decide(questions).toString());
                }
                return;
            case "use":
                JSONObject use = new JSONObject().put("decision_id", params.getString(0))
                    .put("decision_name", params.getString(1))
                    .put("chosen_alternative", new JSONObject().put("name", params.getString(2)));
                uses.add(use);
                JSONObject decision = _decisionsById.get(params.getString(0));
                if (decision != null) {
                    _unusedDecisions.remove(params.getString(1), decision);
                }
                if (_analytics) {
                    use.put("treatment_group", decision == null ? "" : decision.getString("treatment_group"));
                    call(ANALYTICS, "useEvent", null, use.toString());
                }
                break;
            case "reward":
                rewards.add(new JSONObject(params.getString(0)));
                if (_analytics) {
                    call(ANALYTICS, "rewardEvent", null, params.getString(0));
                }
                break;
            case "setUserAttributes":
                JSONObject attributes = new JSONObject(params.getString(0));
                for (Iterator<String> keys = attributes.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    userAttributes.put(key, attributes.getString(key));
                }
                break;
            case "setGdprConsent":
                _consent = params.getString(0);
                consents.add(_consent);
                break;
            case "enableAnalytics":
                if (!_analytics) {
                    _analytics = true;
                    call(ANALYTICS, "appStartEvent", null);
                }
                break;
            default:
                bridge().handleCallback(callbackId, "ERROR", "[]");
                return;
        }
        reply(callbackId);
    }

    /**
     * A decision per question from its own alternatives: the default one when consent is denied; an unused
     * NEW_UNTIL_USED decision again until its use arrives; otherwise one chosen anew.
     */
    private JSONArray decide(JSONArray questions) throws JSONException {
        JSONArray decisions = new JSONArray();
        for (int i = 0; i < questions.length(); i++) {
            JSONObject question = questions.getJSONObject(i);
            String name = question.getString("decision_name");
            boolean alwaysNew = "ALWAYS_NEW".equals(question.getString("answer_type"));
            JSONObject decision = alwaysNew ? null : _unusedDecisions.get(name);
            if (decision == null) {
                JSONArray alternatives = question.getJSONArray("alternatives");
                boolean denied = "denied".equals(_consent);
                int chosen = denied ? 0 : _random.nextInt(alternatives.length());
                decision = new JSONObject().put("decision_id", UUID.randomUUID().toString())
                    .put("decision_name", name)
                    .put("treatment_group", denied ? "control" : _random.nextBoolean() ? "A" : "B")
                    .put("chosen_alternative", new JSONObject().put("name", alternatives.getJSONObject(chosen).getString("name")))
                    .put("model_version", "TF-stand_in-" + (_decisionsById.size() + 1));
                _decisionsById.put(decision.getString("decision_id"), decision);
                if (!alwaysNew) {
                    _unusedDecisions.put(name, decision);
                }
            }
            decisions.put(decision);
        }
        return decisions;
    }

    /** Calls an exposed method of native code through the bridge object, as the page's script would. */
    private void call(String className, String method, Reply reply, Object... params) {
        String callbackId = "webapp-" + (++_lastCallId);
        if (reply != null) {
            _pendingCalls.put(callbackId, reply);
        }
        JSONArray invocation = new JSONArray().put(className).put(method).put(new JSONArray(Arrays.asList(params))).put(callbackId);
        bridge().handleInvocation(invocation.toString());
    }

    private void reply(String callbackId, Object... params) {
        bridge().handleCallback(callbackId, "OK", new JSONArray(Arrays.asList(params)).toString());
    }

    private WebViewApp bridge() {
        return (WebViewApp) getJavascriptInterface(WebViewApp.BRIDGE_NAME);
    }
}
