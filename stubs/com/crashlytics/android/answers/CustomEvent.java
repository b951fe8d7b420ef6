// Stand-in for the Answers CustomEvent (com.crashlytics.android.answers), which Maven Central does not serve.
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {

    public CustomEvent(String eventName) {
        put("event", eventName);
    }
}
