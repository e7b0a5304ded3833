package com.seldevo.core.module.request;

/**
 * A routed request, as IntentMatcher.accepts sees it. No members are used.
 */
public class Request {
}
