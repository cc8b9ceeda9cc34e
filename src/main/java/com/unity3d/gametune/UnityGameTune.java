package com.unity3d.gametune;

import android.app.Activity;
import android.os.Build;

import com.unity3d.gametune.analytics.Analytics;
import com.unity3d.gametune.analytics.IUnityGameTuneEventListener;
import com.unity3d.gametune.configuration.Configuration;
import com.unity3d.gametune.configuration.EnvironmentCheck;
import com.unity3d.gametune.configuration.InitializeThread;
import com.unity3d.gametune.log.DeviceLog;
import com.unity3d.gametune.properties.ClientProperties;
import com.unity3d.gametune.properties.SdkProperties;
import com.unity3d.gametune.webview.WebViewApp;
import com.unity3d.gametune.webview.bridge.CallbackStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main component of Unity GameTune SDK.
 */
public class UnityGameTune {

  /**
   * Pattern for model version splitting
   */
  private final static Pattern _modelPattern = Pattern.compile("^TF-([A-Za-z0-9_]+)-([0-9]+)$");
  /**
   * Indicator that Unity GameTune is switched off
   */
  private static boolean _switchedOff = false;
  /**
   * Maximum wait time for AskQuestions method to finish.
   */
  private static int _askQuestionsTimeout = 5000;
  /**
   * All asked questions stored in a map with associated id string.
   */
  private static Map<String, Question[]> _askedQuestions = new HashMap<>();
  /**
   * Questions asked list before GameTune is initialized.
   */
  private static List<Question> _questionsToAsk = new ArrayList<>();
  /**
   * Map of active user attributes and corresponding values.
   */
  private static Map<String, String> _userAttributes = new HashMap<>();
  /**
   * List of reward events stored before GameTune is ready.
   */
  private static List<String> _rewardEvents = new ArrayList<>();
  /**
   * Instance of user attributes provider for getting user attributes.
   */
  private static IUnityGameTuneUserAttributesProvider _userAttributesProvider = null;

  /**
   * Initializes Unity GameTune if called for the first time.
   *
   * @param activity  main activity of application
   * @param projectId Unity Project ID used for initializing Unity GameTune.
   */
  public static void initialize(Activity activity, String projectId) {
    initialize(activity, projectId, new InitializeOptions(), null);
  }

  /**
   * Initializes Unity GameTune if called for the first time.
   *
   * @param activity          main activity of application
   * @param projectId         Unity Project ID used for initializing Unity GameTune.
   * @param initializeOptions options for initialization of UnityGameTune
   */
  public static void initialize(Activity activity, String projectId, InitializeOptions initializeOptions) {
    initialize(activity, projectId, initializeOptions, null);
  }

  /**
   * Initializes Unity GameTune if called for the first time.
   *
   * @param activity          main activity of application
   * @param projectId         Unity Project ID used for initializing Unity GameTune.
   * @param initializeOptions options for initialization of UnityGameTune
   * @param eventListener     listener of analytics events
   */
  public static void initialize(Activity activity, String projectId, InitializeOptions initializeOptions, IUnityGameTuneEventListener eventListener) {
    initialize(activity, projectId, initializeOptions, eventListener, null);
  }

  /**
   * Initializes Unity GameTune if called for the first time.
   *
   * @param activity                   main activity of application
   * @param projectId                  Unity Project ID used for initializing Unity GameTune.
   * @param initializeOptions          options for initialization of UnityGameTune
   * @param eventListener              listener of analytics events
   * @param userAttributesProvider     instance of listener implementation to get user attributes using callback
   */
  public static void initialize(Activity activity, String projectId, InitializeOptions initializeOptions, IUnityGameTuneEventListener eventListener, IUnityGameTuneUserAttributesProvider userAttributesProvider) {
    // The switch-off flag is re-read on every call that passes options, so a later call can still
    // turn the SDK off even after it has initialized.
    if (initializeOptions != null) {
      _switchedOff = initializeOptions.isGameTuneOff();
    }
    if (_switchedOff) {
      // While switched off, this drains the queues: queued questions get default answers, and
      // stored attributes and reward events are dropped by their send methods.
      resolveQueues();
      return;
    }
    DeviceLog.debug("UnityGameTune initialize called");
    // Only the first call that reaches this point in NOT_INITIALIZED state continues. Later calls
    // return without touching the options, listener or provider.
    if (SdkProperties.getInitState() != SdkInitState.NOT_INITIALIZED) {
      return;
    }

    if (!isSupported()) {
      DeviceLog.error("Error while initializing Unity GameTune: device is not supported");
      SdkProperties.setInitState(SdkInitState.FAILED);
      // Marking the state FAILED makes later askQuestions calls answer with defaults right away.
      // Questions queued so far are released here so their listeners still get called.
      resolveQuestionsWithDefaultAnswers();
      return;
    }
    SdkProperties.setInitializationTime(System.currentTimeMillis());
    // The provider is kept even if the checks below fail, so askQuestions in FAILED state still
    // polls it.
    _userAttributesProvider = userAttributesProvider;
    if (projectId == null || projectId.isEmpty()) {
      DeviceLog.error("Error while initializing Unity GameTune: empty Unity Project ID, halting Unity GameTune init");
      SdkProperties.setInitState(SdkInitState.FAILED);
      resolveQuestionsWithDefaultAnswers();
      return;
    }
    if (activity == null) {
      DeviceLog.error("Error while initializing Unity GameTune: null activity, halting Unity GameTune init");
      SdkProperties.setInitState(SdkInitState.FAILED);
      resolveQuestionsWithDefaultAnswers();
      return;
    }
    ClientProperties.setProjectId(projectId);
    SdkProperties.setDebugMode(SdkProperties.getDebugMode());
    ClientProperties.setApplicationContext(activity.getApplicationContext());
    ClientProperties.setApplication(activity.getApplication());
    Analytics.setEventDelegate(eventListener);
    if (initializeOptions != null) {
      _askQuestionsTimeout = initializeOptions.getAskQuestionsTimeout();
      // "none" leaves any consent already stored untouched, such as one set through
      // setPrivacyConsent before initialize.
      if (!initializeOptions.getPrivacyConsent().equals("none")) {
        ClientProperties.setPrivacyConsent(initializeOptions.getPrivacyConsent());
      }
      ClientProperties.setUserId(initializeOptions.getUserId());
      SdkProperties.setTestMode(initializeOptions.getTestMode());
    }

    if (EnvironmentCheck.isEnvironmentOk()) {
      DeviceLog.info("Unity GameTune environment check OK");
    } else {
      DeviceLog.error("Error during Unity GameTune environment check, halting Unity GameTune init");
      SdkProperties.setInitState(SdkInitState.FAILED);
      resolveQuestionsWithDefaultAnswers();
      return;
    }
    // The state is still NOT_INITIALIZED here, so provider attributes are only cached. They are
    // sent later, when the queues are resolved.
    UnityGameTune.updateUserAttributes();
    Configuration config = new Configuration();
    // INITIALIZING must be set before the thread starts, so askQuestions calls made during startup
    // are queued rather than sent.
    SdkProperties.setInitState(SdkInitState.INITIALIZING);
    InitializeThread.initialize(config);
  }

  /**
   * Creates a question to be asked from Unity GameTune Service.
   *
   * @param name           name of question
   * @param alternatives   array of alternatives with default chosen alternative
   * @param answerListener instance of listener implementation to get Answer using callback
   * @return created question or null in case of error
   */
  public static Question createQuestion(String name, Alternative[] alternatives, IUnityGameTuneAnswerListener answerListener) {
    return createQuestion(name, alternatives, AnswerType.NEW_UNTIL_USED, answerListener);
  }

  /**
   * Creates a question to be asked from Unity GameTune Service.
   *
   * @param name           name of question
   * @param alternatives   array of alternative names with default chosen alternative as the first
   * @param answerListener instance of listener implementation to get Answer using callback
   * @return created question or null in case of error
   */
  public static Question createQuestion(String name, String[] alternatives, IUnityGameTuneAnswerListener answerListener) {
    return createQuestion(name, alternatives, AnswerType.NEW_UNTIL_USED, answerListener);
  }

  /**
   * Creates a question to be asked from Unity GameTune Service.
   *
   * @param name           name of question
   * @param alternatives   array of alternative names with default chosen alternative as the first
   * @param answerType     type of answer
   * @param answerListener instance of listener implementation to get Answer using callback
   * @return created question or null in case of error
   */
  public static Question createQuestion(String name, String[] alternatives, AnswerType answerType, IUnityGameTuneAnswerListener answerListener) {
    // A null alternatives array throws here. The first name becomes the default alternative.
    Alternative[] alternativeArray = new Alternative[alternatives.length];
    for (int i = 0; i < alternatives.length; i++) {
      alternativeArray[i] = new Alternative(alternatives[i]);
    }
    return createQuestion(name, alternativeArray, answerType, answerListener);
  }

  /**
   * Creates a question to be asked from Unity GameTune Service.
   *
   * @param name           name of question
   * @param alternatives   array of alternatives with default chosen alternative
   * @param answerType     type of answer
   * @param answerListener instance of listener implementation to get Answer using callback
   * @return created question or null in case of error
   */
  public static Question createQuestion(String name, Alternative[] alternatives, AnswerType answerType, IUnityGameTuneAnswerListener answerListener) {
    // Invalid input gives null, so callers must check the result before asking.
    if (!Question.isQuestionInputValid(name, alternatives, answerListener)) {
      return null;
    }
    DeviceLog.info("Created question with default parameters");
    return new Question(name, alternatives, answerType, answerListener);
  }

  /**
   * Asks previously created questions from Unity GameTune Service.
   *
   * @param questions array of created questions to be asked
   */
  public static void askQuestions(final Question... questions) {
    if (_switchedOff) {
      returnDefaultAnswers(questions);
      return;
    }
    // Until initialization ends, questions are only queued. Null entries are dropped, and
    // sendQuestions sends the rest later.
    if (SdkProperties.getInitState() == SdkInitState.NOT_INITIALIZED
        || SdkProperties.getInitState() == SdkInitState.INITIALIZING) {
      DeviceLog.info("Stacking questions for later use");
      for (Question q : questions) {
        if (q != null) {
          _questionsToAsk.add(q);
        }
      }
      return;
    }

    // State is INITIALIZED or FAILED from here on. When INITIALIZED, provider attributes are sent
    // before the questions.
    UnityGameTune.updateUserAttributes();

    if (SdkProperties.getInitState() == SdkInitState.FAILED) {
      DeviceLog.info("UnityGameTune failed to initialize, returning default answers");
      returnDefaultAnswers(questions);
      return;
    }

    // Questions that fail to serialize receive their default answer inside questionsToString and
    // are left out of the payload.
    String payload = questionsToString(questions);
    if (payload.isEmpty()) {
      return;
    }

    //Unique identifier for one concrete call of ask questions method
    String id = UUID.randomUUID().toString();
    // Each call gets its own random id, so the callback can find this batch of questions. The
    // entry is removed once the batch is answered.
    _askedQuestions.put(id, questions);

    java.lang.reflect.Method callback;
    try {
      //Get callback method
      callback = UnityGameTune.class.getMethod("webviewAnswerCallback", new Class[]{CallbackStatus.class, String.class, String.class});
    } catch (final NoSuchMethodException e) {
      DeviceLog.info("Asking questions failed, returning default answers");
      returnDefaultAnswers(questions);
      return;
    }
    WebViewApp.getCurrentApp().invokeMethod("webview", "askQuestions", callback, payload, _askQuestionsTimeout, id);
  }

  /**
   * Adds or updates (if already existent) user attributes
   * @param userAttributes Map of user attributes to be added or updated
   */
  public static void setUserAttributes(Map<String, Object> userAttributes){
    if (_switchedOff) {
      return;
    }
    if (null != userAttributes) {
      for (Map.Entry<String, Object> attr : userAttributes.entrySet()) {
        // Null or empty keys and null values are skipped. Values are stored through toString, and
        // existing keys are overwritten.
        if (null != attr.getKey() && !attr.getKey().isEmpty() && null != attr.getValue()) {
          _userAttributes.put(attr.getKey(), attr.getValue().toString());
        }
      }
    }

    // Before initialization, attributes are only cached. resolveQueues sends them once the SDK is
    // ready.
    if (SdkProperties.getInitState() == SdkInitState.INITIALIZED) {
      sendUserAttributes();
    }
  }

  /**
   * The provider is polled before each ask, reward and use call. Without a provider this does
   * nothing.
   */
  private static void updateUserAttributes() {
    if (_userAttributesProvider == null) {
      return;
    }

    setUserAttributes(_userAttributesProvider.getUserAttributes());
  }

  /**
   * Sends information about reward event to Unity GameTune Service.
   *
   * @param rewardEvent name of event
   */
  public static void rewardEvent(String rewardEvent) {
    UnityGameTune.rewardEvent(rewardEvent, null);
  }

  /**
   * Sends information about reward event with attributes to Unity GameTune Service.
   *
   * @param rewardEvent           name of event
   * @param rewardEventAttributes map of reward event attributes and corresponding values
   */
  public static void rewardEvent(String rewardEvent, Map<String, Object> rewardEventAttributes) {
    if (_switchedOff) {
      return;
    }
    updateUserAttributes();
    JSONObject event = new JSONObject();
    try {
      //Add name to reward event
      event.put("name", rewardEvent);
    } catch (JSONException e) {
      DeviceLog.info("Unity GameTune Reward Event: failed to parse event name.");
      // Any JSON error drops the whole event, and nothing is queued.
      return;
    }

    JSONArray eventAttributes = new JSONArray();
    if (null != rewardEventAttributes) {
      //Add attributes to reward event
      for (Map.Entry<String, Object> entry : rewardEventAttributes.entrySet()) {
        JSONObject attribute = new JSONObject();
        try {
          attribute.put("name", entry.getKey());
          attribute.put("value", entry.getValue().toString());
          eventAttributes.put(attribute);
        } catch (JSONException e) {
          DeviceLog.info("Unity GameTune Reward Event: failed to parse event attributes.");
          // One bad attribute drops the whole event, including the attributes already added.
          return;
        }
      }
    }
    try {
      event.put("attributes", eventAttributes);
    } catch (JSONException e) {
      DeviceLog.info("Unity GameTune Reward Event: failed to parse event.");
      return;
    }
    String payload = event.toString();
    // Events are queued first. They are sent at once only when INITIALIZED; otherwise they wait for
    // resolveQueues. After a failed initialization nothing would send them, so they are dropped.
    if (SdkProperties.getInitState() == SdkInitState.FAILED) {
      return;
    }
    _rewardEvents.add(payload);
    if (SdkProperties.getInitState() == SdkInitState.INITIALIZED) {
      sendRewardEvents();
    }
  }

  /**
   * Sends information about reward event with attributes to Unity GameTune Service.
   *
   * @param rewardEvent          name of event
   * @param rewardEventAttributeNames  names of reward event attributes
   * @param rewardEventAttributeValues corresponding values to attribute names
   */
  public static void rewardEventByArrays(String rewardEvent, String[] rewardEventAttributeNames, String[] rewardEventAttributeValues) {
    if (_switchedOff) {
      return;
    }
    Map<String, Object> rewardEventAttributes = new HashMap<>();
    // The names array drives the loop, so the values array must be at least as long. A shorter one
    // throws ArrayIndexOutOfBoundsException. A repeated name keeps the last value.
    for (int i = 0; i < rewardEventAttributeNames.length; i++) {
      rewardEventAttributes.put(rewardEventAttributeNames[i], rewardEventAttributeValues[i]);

    }
    rewardEvent(rewardEvent, rewardEventAttributes);
  }

  /**
   * Sends stored reward events to Unity GameTune Service and clears them from memory.
   */
  private static void sendRewardEvents() {
    if (_switchedOff) {
      _rewardEvents.clear();
      return;
    }
    java.lang.reflect.Method callback;
    try {
      callback = UnityGameTune.class.getMethod("webviewMethodCallback", new Class[]{CallbackStatus.class});
    } catch (final NoSuchMethodException e) {
      // On lookup failure the events stay queued for the next send.
      DeviceLog.debug("use method failed. Try again.");
      return;
    }
    for (String event : _rewardEvents) {
      WebViewApp.getCurrentApp().invokeMethod("webview", "reward", callback, event);
    }
    // The queue is cleared only after every event has been handed to the webview, one call per
    // event.
    _rewardEvents.clear();
  }

  /**
   * Get all user attributes with corresponding values.
   */
  public static Map<String, String> getUserAttributes(){
    // This returns the live map, so changes made by the caller affect what is sent next.
    return _userAttributes;
  }

  /**
   * Sets or updates one user attribute and its value.
   * @param attribute Key of user attribute
   * @param value Value for the user attribute
   */
  public static void setUserAttribute(String attribute, Object value){
    if (_switchedOff) {
      return;
    }
    if (null == attribute || attribute.isEmpty() || null == value) {
      return;
    }
    // The String overload also rejects empty values, so an object whose toString is empty is
    // ignored. The map-based setUserAttributes does not reject empty values.
    setUserAttribute(attribute, value.toString());
  }

  /**
   * Sets or updates one user attribute and its value.
   * @param attribute Key of user attribute
   * @param value Value for the user attribute
   */
  public static void setUserAttribute(String attribute, String value){
    if (_switchedOff) {
      return;
    }
    if (null == attribute || attribute.isEmpty() || null == value || value.isEmpty()) {
      return;
    }
    _userAttributes.put(attribute, value);

    if (SdkProperties.getInitState() == SdkInitState.INITIALIZED) {
      sendUserAttributes();
    }
  }

  /**
   * Sends updated user attributes to Unity GameTune Service.
   */
  private static void sendUserAttributes() {
    // The whole map is sent each time, not only the changed entries. After sending, the map is
    // cleared only when switched off.
    if (_userAttributes.isEmpty()) {
      return;
    }
    if (_switchedOff) {
      _userAttributes.clear();
      return;
    }

    JSONObject attributes = new JSONObject();
    for (Map.Entry<String, String> entry : _userAttributes.entrySet()) {
      try {
        attributes.put(entry.getKey(), entry.getValue());
      } catch (JSONException e) {
        // One entry that fails to serialize stops the whole send.
        return;
      }
    }
    String payload = attributes.toString();

    java.lang.reflect.Method callback;
    try {
      callback = UnityGameTune.class.getMethod("webviewMethodCallback", new Class[]{CallbackStatus.class});
    } catch (final NoSuchMethodException e) {
      DeviceLog.debug("use method failed. Try again.");
      return;
    }

    WebViewApp.getCurrentApp().invokeMethod("webview", "setUserAttributes", callback, payload);
  }

  /**
   * Sets a user privacy consent to Unity GameTune, both for features like gameplay optimization and analytics.
   * Consent is given if true is passed.
   *
   * @param consent true if user permits GameTune features, false if prohibited
   */
  public static void setPrivacyConsent(boolean consent) {
    if (_switchedOff) {
      return;
    }
    String consentParam = consent ? "given" : "denied";
    // Consent is stored before the state check, so a value set before initialization is kept and
    // used from then on.
    ClientProperties.setPrivacyConsent(consentParam);
    if (SdkProperties.getInitState() != SdkInitState.INITIALIZED) {
      DeviceLog.info("UnityGameTune not inialized.");
      return;
    }

    java.lang.reflect.Method callback;
    try {
      callback = UnityGameTune.class.getMethod("webviewMethodCallback", new Class[]{CallbackStatus.class});
    } catch (final NoSuchMethodException e) {
      DeviceLog.debug("use method failed. Try again.");
      return;
    }

    WebViewApp.getCurrentApp().invokeMethod("webview", "setGdprConsent", callback, ClientProperties.getPrivacyConsent());
  }

  /**
   * Calls use action to service and passes used id, name, and chosen alternative name
   */
  static void sendUseEvent(String id, String name, String chosenAlternative) {
    if (_switchedOff) {
      return;
    }
    // Debug mode lets use events through even when the SDK is not ready.
    if (!UnityGameTune.isReady() && !SdkProperties.getDebugMode()) {
      DeviceLog.error("UnityGameTune not initalized.");
      return;
    }
    UnityGameTune.updateUserAttributes();

    java.lang.reflect.Method callback;
    try {
      callback = UnityGameTune.class.getMethod("webviewMethodCallback", new Class[]{CallbackStatus.class});
    } catch (final NoSuchMethodException e) {
      DeviceLog.debug("use method failed. Try again.");
      return;
    }

    WebViewApp.getCurrentApp().invokeMethod("webview", "use", callback, id, name, chosenAlternative);
  }

  /**
   * Resolves queue on reward events and questions if some were created before Unity GameTune was initialized.
   */
  public static void resolveQueues() {
    // Attributes go out before reward events and queued questions, so the service already has
    // current attributes when it answers.
    enableAnalytics();
    UnityGameTune.sendUserAttributes();
    UnityGameTune.sendRewardEvents();
    sendQuestions();
  }

  /**
   * Enables GameTune analytics
   */
  private static void enableAnalytics(){
    if(!Analytics.isListenerProvided()){
      return;
    }
    java.lang.reflect.Method callback;
    try {
      callback = UnityGameTune.class.getMethod("webviewMethodCallback", new Class[]{CallbackStatus.class});
    } catch (final NoSuchMethodException e) {
      DeviceLog.debug("use method failed. Try again.");
      return;
    }
    WebViewApp.getCurrentApp().invokeMethod("webview", "enableAnalytics", callback);
  }

  /**
   * Sends stored questions if some were created before Unity GameTune was initialized.
   */
  private static void sendQuestions()
  {
    if (_questionsToAsk.isEmpty()) {
      return;
    }
    Question[] questionsArray = _questionsToAsk.toArray(new Question[_questionsToAsk.size()]);
    // The queue is cleared before asking, because askQuestions can re-queue the same questions if
    // the state is still not final. Clearing afterwards would wipe them.
    _questionsToAsk.clear();
    askQuestions(questionsArray);
  }

  /**
   * Returns default answers for all stacked questions, used when initialization fails and
   * the webviewAnswerCallback of each asked question can not be called.
   */
  public static void resolveQuestionsWithDefaultAnswers() {
    // This copies and clears the queue, so each queued question gets its default answer once.
    Question[] questionsArray = _questionsToAsk.toArray(new Question[_questionsToAsk.size()]);
    _questionsToAsk.clear();
    returnDefaultAnswers(questionsArray);
  }

  /**
   * Callback for methods invoked on the "webview"; looked up by reflection.
   */
  public static void webviewMethodCallback(CallbackStatus status) {
    //do nothing with status
  }

  /**
   * Callback for the "webview" ask questions call; handles the response from the service.
   * @param status Status of the callback, like error, success, cancel etc.
   * @param askId id of asked question
   * @param payload JSON payload from the webview.
   */
  public static void webviewAnswerCallback(CallbackStatus status, String askId, String payload) {
    // ERROR gives defaults. Any other status parses the payload, and malformed JSON also falls
    // back to defaults for the whole batch.
    if (status == CallbackStatus.ERROR) {
      returnDefaultAnswersForAskedQuestions(askId);
    } else {
      try {
        Map<String, Answer> answerMap = payloadToAnswers(payload);
        returnAnswers(answerMap, askId);
      } catch (JSONException e) {
        returnDefaultAnswersForAskedQuestions(askId);
      }
    }
  }

  /**
   * Listener is called when all the questions are answered, so both answers are returned and questions are removed
   * from the map, from which their answers were taken.
   *
   * @param answerMap map which contains question names as keys, and answers as values.
   * @param askId     id of call to ask questions method to get the right map of questions at the end
   */
  private static void returnAnswers(Map<String, Answer> answerMap, String askId) {
    Question[] questions = _askedQuestions.get(askId);
    for (Question q : questions) {
      if (q != null) {
        // Answers are matched by question name. Questions missing from the response get their
        // default, and questions sharing a name get the same answer.
        if (answerMap.containsKey(q.getName())) {
          q.returnAnswer(answerMap.get(q.getName()));
        } else {
          q.returnDefaultAnswer();
        }
      }
    }
    // Removing the id means a batch is answered only once.
    _askedQuestions.remove(askId);
  }

  /**
   * Returns default answer for each question which is filled in.
   *
   * @param questions questions to be returned default answers from
   */
  private static void returnDefaultAnswers(Question... questions) {
    for (Question q : questions) {
      if (q != null) {
        q.returnDefaultAnswer();
      }
    }
  }

  /**
   * Listener in case of an error, it returns default chosen alternatives for each question, and deletes them from the map of questions.
   *
   * @param askId id of call to ask questions method to get the right map of questions at the end
   */
  private static void returnDefaultAnswersForAskedQuestions(String askId) {
    Question[] questions = _askedQuestions.get(askId);
    for (Question q : questions) {
      if (q != null) {
        q.returnDefaultAnswer();
      }
    }
    _askedQuestions.remove(askId);
  }

  /**
   * Indicates if GameTune init is done and device is supported.
   *
   * @return true if init is done.
   */
  private static boolean isReady() {
    return (isSupported() && SdkProperties.getInitState() == SdkInitState.INITIALIZED);
  }

  /**
   * Returns true if Android version of the device is at least 4.1
   *
   * @return true if Android version of the device is at least 4.1
   */
  private static boolean isSupported() {
    return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
  }

  /**
   * Creates list from JSON payload with decisions and converts it to hash map with questions names as keys
   *
   * @param payload string in JSON format with decisions
   * @return map of questions need for matching right question to right answer
   */
  private static Map<String, Answer> payloadToAnswers(String payload) throws JSONException {
    JSONArray answersJsonArray = new JSONArray(payload);
    Map<String, Answer> answerMap = new HashMap<>();
    int answersLength = answersJsonArray.length();
    for (int i = 0; i < answersLength; i++) {
      JSONObject jsonObject = answersJsonArray.getJSONObject(i);
      // A missing required field throws JSONException, which makes every question in the batch
      // fall back to its default.
      String id = jsonObject.getString("decision_id");
      String name = jsonObject.getString("decision_name");
      String group = jsonObject.getString("treatment_group");
      JSONObject chosenAlternative = jsonObject.getJSONObject("chosen_alternative");
      String alternative = chosenAlternative.getString("name");

      String model = "";
      String modelVersion = "";
      // model_version is optional, and optString gives "" when it is absent. Only a value like
      // "TF-abc_1-42" is split, giving model "abc_1" and version "42". Anything else leaves both
      // empty.
      String fullModelVersion = jsonObject.optString("model_version");
      Matcher matcher = _modelPattern.matcher(fullModelVersion);
      if (matcher.matches()) {
        model = matcher.group(1);
        modelVersion = matcher.group(2);
      }

      Answer answer = new Answer(id, name, group, alternative, model, modelVersion);
      // Answers are keyed by decision name, so a later duplicate name replaces an earlier one.
      answerMap.put(answer.getName(), answer);
    }
    return answerMap;
  }

  /**
   * Converts specified questions to JSON message string and return it. If one of the questions in the list
   * is bad, the default answer for it is set.
   * @param questions questions to put to JSON string
   * @return JSON string created from questions
   */
  public static String questionsToString(Question... questions) {
    JSONArray questionsJsonArray = new JSONArray();
    for (int i = 0; i < questions.length; i++) {
      Question q = questions[i];
      if (q != null) {
        try {
          // A question that fails to serialize is answered with its default right away, left out
          // of the array and removed from the batch, so the reply does not answer it again. Null
          // entries are skipped.
          questionsJsonArray.put(q.getJSON());
        } catch (JSONException exception) {
          q.returnDefaultAnswer();
          questions[i] = null;
        }
      }
    }

    return questionsJsonArray.toString();
  }
}
