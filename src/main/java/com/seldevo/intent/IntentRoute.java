package com.seldevo.intent;

/**
 * The route an intent was matched against (IntentMatcher.matchesIntent). No members are used.
 */
public class IntentRoute {
}
