/*
 * Drives the SDK from an activity's onCreate. It initializes with a user id and a listener that
 * logs every analytics event, then asks two questions together that share one answer listener,
 * then sends a reward event and sets a user attribute. None of these calls waits for
 * initialization to finish. The answer listener logs each answer, uses it and counts it in
 * answersReceived, which ExampleRun polls to learn when both questions are answered.
 */
package com.unity3d.gametune.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.gametune.Answer;
import com.unity3d.gametune.IUnityGameTuneAnswerListener;
import com.unity3d.gametune.InitializeOptions;
import com.unity3d.gametune.Question;
import com.unity3d.gametune.UnityGameTune;
import com.unity3d.gametune.analytics.AppStartEvent;
import com.unity3d.gametune.analytics.IUnityGameTuneEventListener;
import com.unity3d.gametune.analytics.QuestionEvent;
import com.unity3d.gametune.analytics.RewardEvent;
import com.unity3d.gametune.analytics.UseEvent;

import java.util.Collections;

/**
 * An app's activity that uses the SDK: it asks two questions, uses each answer, sends a reward event and
 * sets a user attribute, and logs each answer and analytics event it receives.
 */
public class ExampleActivity extends Activity {
    static final String TAG = "Example";
    /**
     * ExampleRun's wait loop reads this directly; it reaches 2 once both questions are answered.
     */
    int answersReceived;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InitializeOptions options = new InitializeOptions();
        // The tests show an options user id reaching the web app as its second load value.
        options.setUserId("player-42");
        UnityGameTune.initialize(this, "example-project", options, new IUnityGameTuneEventListener() {
            @Override
            public void onAppStartEvent(AppStartEvent event) {
                Log.i(TAG, "app start event: project " + event.getUnityProjectId());
            }

            @Override
            public void onQuestionEvent(QuestionEvent event) {
                Log.i(TAG, "question event: " + event.getName() + ", " + event.getAlternatives().length + " alternatives");
            }

            @Override
            public void onUseEvent(UseEvent event) {
                Log.i(TAG, "use event: " + event.getQuestionName() + " = " + event.getChosenAlternative());
            }

            @Override
            public void onRewardEvent(RewardEvent event) {
                Log.i(TAG, "reward event: " + event.getName() + " " + event.getAttributes());
            }
        });

        IUnityGameTuneAnswerListener listener = new IUnityGameTuneAnswerListener() {
            @Override
            public void onAnswerReceived(Answer answer) {
                // One listener serves both questions, so this counts answers to either of them.
                answersReceived++;
                Log.i(TAG, "answer: " + answer.getName() + " = " + answer.getValue() + " (group " + answer.getTreatmentGroup() + ")");
                answer.use();
            }
        };
        // The first alternative is the default answer: the tests expect it when initialization
        // fails, so here it would be green.
        Question buttonColor = UnityGameTune.createQuestion("button_color", new String[]{"green", "blue", "red"}, listener);
        Question dailyReward = UnityGameTune.createQuestion("daily_reward", new String[]{"coins", "gems"}, listener);
        UnityGameTune.askQuestions(buttonColor, dailyReward);
        // The explicit type arguments let the Integer value fit a Map<String, Object>; the map
        // itself cannot be changed.
        UnityGameTune.rewardEvent("level_complete", Collections.<String, Object>singletonMap("level", 3));
        UnityGameTune.setUserAttribute("country", "FI");
    }
}
