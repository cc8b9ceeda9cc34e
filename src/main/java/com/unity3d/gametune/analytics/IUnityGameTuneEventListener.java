/*
 * Callbacks the app implements to receive the four event types that Analytics forwards.
 */
package com.unity3d.gametune.analytics;

public interface IUnityGameTuneEventListener {
    void onAppStartEvent(AppStartEvent event);
    void onUseEvent(UseEvent useEvent);
    void onRewardEvent(RewardEvent rewardEvent);
    void onQuestionEvent(QuestionEvent questionEvent);
}
