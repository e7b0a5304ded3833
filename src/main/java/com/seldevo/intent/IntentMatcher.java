/*
 * Declares a matcher contract: a priority, checks against a request, URL or intent with its route,
 * and readiness.
 */
package com.seldevo.intent;

import android.content.Intent;

import com.seldevo.core.module.request.Request;

public interface IntentMatcher {

    int getPriority();

    boolean accepts(Request request);

    boolean matchesUrl(String url);

    boolean matchesIntent(Intent intent, IntentRoute intentRoute);

    boolean isReady();
}
