package com.zalnelia.android.framework.image.internal.processor;

import com.facebook.imagepipeline.request.BasePostprocessor;

/**
 * bqProcessor 2: passes the decoded bitmap on unchanged (BasePostprocessor's copy and no-op process).
 */
public class SimpleProcessor extends BasePostprocessor {
}
