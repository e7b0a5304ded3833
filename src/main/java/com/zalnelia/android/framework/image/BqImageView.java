/*
 * Image view that reads its styling from XML attributes once, at construction, and bakes it into a
 * Fresco drawee hierarchy: scale type, placeholder, and circle or rounded corners with an optional
 * border. loadImage passes a string through the view's own resolver, or else the global one from
 * ImageLoader, parses it and hands it to loadUri. loadResource turns a resource id into a
 * res-scheme URI for the same path. loadUri builds the Fresco request with resize options and an
 * optional postprocessor, and, when a listener is set, reports the final size or the failure.
 * Resize defaults come from ImageLoader, so ImageLoader.initialize should run before views are
 * built; otherwise they are 0 and no resize is applied.
 */
package com.zalnelia.android.framework.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zalnelia.android.framework.image.internal.processor.ContextProcessor;
import com.zalnelia.android.framework.image.internal.processor.SimpleProcessor;

public class BqImageView extends SimpleDraweeView {

    /**
     * Index table for the bqScaleType and bqPlaceholderScaleType attributes: the integer from XML
     * picks the entry at that position, so the order matters, and an index of 7 or more throws
     * ArrayIndexOutOfBoundsException. MATRIX is left out, since toFrescoScaleType rejects it.
     */
    private static final ScaleType[] scaleTypes = new ScaleType[]{
            ScaleType.FIT_XY,
            ScaleType.FIT_START,
            ScaleType.FIT_CENTER,
            ScaleType.FIT_END,
            ScaleType.CENTER,
            ScaleType.CENTER_CROP,
            ScaleType.CENTER_INSIDE
    };

    private ImageLoadListener loadListener;
    private ImageUriResolver uriResolver;

    private ScaleType scaleType = ScaleType.CENTER_CROP;
    private int placeholderResId = 0;
    private ScaleType placeholderScaleType = ScaleType.CENTER_CROP;

    /**
     * 0 means no ratio; applyAspectRatio only applies positive values.
     */
    private float aspectRatio = 0.0f;
    private boolean asCircle = false;
    private boolean asRoundRect = false;
    private int roundRectRadius = 0;
    private int borderColor = 0;
    private int borderWidth = 0;
    /**
     * Replaced in the constructor by ImageLoader's defaults before attributes are read; loadUri
     * resizes only when both sizes are positive.
     */
    private int resizeWidth = 0;
    private int resizeHeight = 0;

    /**
     * 1 selects ContextProcessor, 2 selects SimpleProcessor, and any other value means no
     * postprocessor.
     */
    private int processorType = 0;

    private GenericDraweeHierarchy hierarchy;

    public BqImageView(Context context) {
        this(context, null);
    }

    public BqImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Static defaults are a third of the screen once ImageLoader.initialize has run, e.g.
        // 360x640 on a 1080x1920 screen, and 0 before that, which disables resizing.
        resizeWidth = ImageLoader.defaultWidth;
        resizeHeight = ImageLoader.defaultHeight;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BqImageView);
            if (a.hasValue(R.styleable.BqImageView_bqScaleType)) {
                int idx = a.getInt(R.styleable.BqImageView_bqScaleType, 0);
                // Example: an XML value of 5 picks CENTER_CROP from scaleTypes.
                scaleType = scaleTypes[idx];
            }
            placeholderResId = a.getResourceId(R.styleable.BqImageView_bqPlaceholder, placeholderResId);
            if (a.hasValue(R.styleable.BqImageView_bqPlaceholderScaleType)) {
                int idx = a.getInt(R.styleable.BqImageView_bqPlaceholderScaleType, 0);
                placeholderScaleType = scaleTypes[idx];
            }
            aspectRatio = a.getFloat(R.styleable.BqImageView_bqRatio, aspectRatio);
            // Called as soon as the ratio is read; the default of 0 leaves the drawee's own aspect
            // ratio untouched.
            applyAspectRatio(aspectRatio);
            asCircle = a.getBoolean(R.styleable.BqImageView_bqAsCircle, asCircle);
            asRoundRect = a.getBoolean(R.styleable.BqImageView_bqAsRoundRect, asRoundRect);
            roundRectRadius = a.getDimensionPixelSize(R.styleable.BqImageView_bqRoundRectRadius, roundRectRadius);
            borderColor = a.getColor(R.styleable.BqImageView_bqBorderColor, borderColor);
            borderWidth = a.getDimensionPixelSize(R.styleable.BqImageView_bqBorderWidth, borderWidth);
            resizeWidth = a.getDimensionPixelSize(R.styleable.BqImageView_bqResizeWidth, resizeWidth);
            resizeHeight = a.getDimensionPixelSize(R.styleable.BqImageView_bqResizeHeight, resizeHeight);
            processorType = a.getInt(R.styleable.BqImageView_bqProcessor, processorType);
            // The TypedArray must be recycled once all attributes are read, and must not be used
            // after this.
            a.recycle();
        }

        // The hierarchy is built once, after all attributes are read, so scale types, placeholder
        // and rounding are fixed for the life of the view.
        GenericDraweeHierarchyBuilder hierarchyBuilder = new GenericDraweeHierarchyBuilder(getResources());
        ScalingUtils.ScaleType scaleTypeB = toFrescoScaleType(scaleType);
        hierarchyBuilder.setActualImageScaleType(scaleTypeB);
        // A placeholder id of 0 means none was given, so no placeholder is set.
        if (placeholderResId != 0) {
            ScalingUtils.ScaleType placeholderScaleTypeB = toFrescoScaleType(placeholderScaleType);
            hierarchyBuilder.setPlaceholderImage(placeholderResId, placeholderScaleTypeB);
        }
        // When both flags are set, the circle wins and roundRectRadius is ignored.
        if (asCircle || asRoundRect) {
            RoundingParams roundingParams;
            if (asCircle) {
                roundingParams = RoundingParams.asCircle();
            } else {
                roundingParams = RoundingParams.fromCornersRadius(roundRectRadius);
            }
            // A border is only drawn as part of rounding; with neither flag set, borderColor and
            // borderWidth have no effect.
            if (borderWidth > 0) {
                roundingParams.setBorder(borderColor, borderWidth);
            }
            hierarchyBuilder.setRoundingParams(roundingParams);
        }
        hierarchy = hierarchyBuilder.build();
        setHierarchy(hierarchy);
    }

    /**
     * convert {@link ScaleType} to {@link ScalingUtils.ScaleType}
     */
    private static ScalingUtils.ScaleType toFrescoScaleType(ScaleType scaleType) {
        // Maps each supported type one-to-one; MATRIX and any other value throw a
        // RuntimeException, though scaleTypes never yields MATRIX.
        ScalingUtils.ScaleType frescoScaleType;
        switch (scaleType) {
            case FIT_XY:
                frescoScaleType = ScalingUtils.ScaleType.FIT_XY;
                break;
            case FIT_START:
                frescoScaleType = ScalingUtils.ScaleType.FIT_START;
                break;
            case FIT_CENTER:
                frescoScaleType = ScalingUtils.ScaleType.FIT_CENTER;
                break;
            case FIT_END:
                frescoScaleType = ScalingUtils.ScaleType.FIT_END;
                break;
            case CENTER:
                frescoScaleType = ScalingUtils.ScaleType.CENTER;
                break;
            case CENTER_CROP:
                frescoScaleType = ScalingUtils.ScaleType.CENTER_CROP;
                break;
            case CENTER_INSIDE:
                frescoScaleType = ScalingUtils.ScaleType.CENTER_INSIDE;
                break;
            case MATRIX:
                throw new RuntimeException("fresco doesn't support scale type 'MATRIX'");

            default:
                throw new RuntimeException("unsupported scale type: " + String.valueOf(scaleType));
        }

        return frescoScaleType;
    }

    private static com.facebook.imagepipeline.request.BasePostprocessor createProcessor(Context context, int type) {

        com.facebook.imagepipeline.request.BasePostprocessor processor = null;
        // Unknown types fall through and return null, which loadUri checks before attaching a
        // postprocessor.
        switch (type) {
            case 1:
                processor = new ContextProcessor(context);
                break;
            case 2:
                processor = new SimpleProcessor();
                break;
        }
        return processor;
    }

    /**
     * load uri
     */
    private void loadUri(Uri uri) {

        // A null URI loads the bundled empty-image drawable through loadResource, which always
        // builds a non-null URI, so this recursion stops after one step.
        if (uri == null) {
            loadResource(R.drawable.bq_image_empty_image);
        } else {
            ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);
            // ResizeOptions asks Fresco to decode at about this size instead of the full source
            // size; a zero or negative dimension skips it.
            if (resizeWidth > 0 && resizeHeight > 0) {
                imageRequestBuilder.setResizeOptions(new ResizeOptions(resizeWidth, resizeHeight));
            }

            if (processorType > 0) {
                com.facebook.imagepipeline.request.BasePostprocessor processor = createProcessor(getContext(), processorType);
                if (processor != null) {
                    imageRequestBuilder.setPostprocessor(processor);
                }
            }

            // Progressive JPEGs can show partial scans while the rest downloads.
            imageRequestBuilder.setProgressiveRenderingEnabled(true);

            ImageRequest imageRequest = imageRequestBuilder.build();
            // Passing the current controller lets Fresco reuse it instead of allocating a new one
            // on every load; animated images start playing as soon as they are set.
            PipelineDraweeControllerBuilder builder =
                    Fresco.newDraweeControllerBuilder()
                            .setOldController(getController())
                            .setAutoPlayAnimations(true).setImageRequest(imageRequest);
            if (loadListener != null) {
                builder.setControllerListener(new BaseControllerListener<ImageInfo>() {

                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        // A null ImageInfo is reported as a size of 0x0.
                        loadListener.onSize(imageInfo == null ? 0 : imageInfo.getWidth(), imageInfo == null ? 0 : imageInfo.getHeight());
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {

                        loadListener.onFailure(throwable);
                    }
                });
            }
            // Setting the controller starts the request; a later load replaces it.
            setController(builder.build());
        }
    }

    /**
     * load resource
     */
    public void loadResource(int resId) {

        // The resource id becomes the path of a res-scheme URI, so resources go through the same
        // Fresco request path as remote images.
        loadUri(new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(resId))
                .build());
    }


    /**
     * Returns this for chaining; a ratio of zero or less is stored but not applied, so any ratio
     * set earlier stays in effect.
     */
    public BqImageView applyAspectRatio(float ratio) {
        aspectRatio = ratio;
        if (ratio > 0) {
            setAspectRatio(ratio);
        }
        return this;
    }

    public void loadImage(String uriString) {

        // Null or empty strings show the empty-image drawable instead of issuing a request.
        if (TextUtils.isEmpty(uriString)) {
            loadUri((Uri) null);
        } else {
            // A per-view resolver takes priority over the global one; the global one can be null
            // if it was set to null via setUriResolver.
            if (uriResolver != null) {
                uriString = uriResolver.resolve(this, uriString);
            } else if (ImageLoader.getUriResolver() != null) {
                uriString = ImageLoader.getUriResolver().resolve(this, uriString);
            }

            Uri uri = Uri.parse(uriString);
            loadUri(uri);
        }
    }
}
