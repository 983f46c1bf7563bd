/*
 * Models one animated span of a value from startFrame to endFrame and maps those frames onto the
 * composition's 0..1 progress scale. The nested Factory parses JSON keyframes. parseKeyframes
 * builds each keyframe with newInstance, leaving endFrame null. setEndFrames then sets each
 * endFrame to the next keyframe's startFrame and drops a trailing keyframe that has no start
 * value. Bezier interpolators are shared through a static cache of weak references, keyed by the
 * hash of their clamped control points and guarded by the Factory class lock.
 */
package com.airbnb.lottie.a;

import android.graphics.PointF;
import android.support.annotation.FloatRange;
import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.airbnb.lottie.utils.JsonUtils;
import com.airbnb.lottie.utils.Utils;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.model.animatable.AnimatableValue;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Keyframe<T> {
    /**
     * Shared by hold keyframes and by keyframes that lack control points.
     */
    private static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();

    public static void setEndFrames(List<? extends Keyframe<?>> keyframes) {
        int keyframeCount = keyframes.size();
        // For start frames 0, 10 and 20, the end frames become 10, 20 and null. The last endFrame
        // stays null, so its getEndProgress returns 1.
        for (int i = 0; i < keyframeCount - 1; i++) {
            keyframes.get(i).endFrame = keyframes.get(i + 1).startFrame;
        }
        // The list must be non-empty, because with zero keyframes get(-1) throws. parseKeyframes
        // only calls this with at least one entry.
        Keyframe lastKeyframe = keyframes.get(keyframeCount - 1);
        // A final keyframe without a start value is removed after it has supplied the endFrame of
        // the keyframe before it.
        if (lastKeyframe.startValue == null)
            keyframes.remove(lastKeyframe);
    }

    private final LottieComposition composition;
    /**
     * Float.MIN_VALUE marks the cached values in endProgress and startProgress as not yet computed.
     */
    private float endProgress = Float.MIN_VALUE;
    /**
     * Not final, so setEndFrames can fill it in after construction.
     */
    @Nullable
    public Float endFrame;
    @Nullable
    public final T endValue;
    /**
     * Null marks a static keyframe; see isStatic.
     */
    @Nullable
    public final Interpolator interpolator;
    private float startProgress = Float.MIN_VALUE;
    public final float startFrame;
    @Nullable
    public final T startValue;

    public Keyframe(LottieComposition composition, @Nullable T startValue, @Nullable T endValue, @Nullable Interpolator interpolator, float startFrame, @Nullable Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * Cached on first call. For example, if composition.getStartFrame() returns 0 and composition.getDurationFrames()
     * returns 100, a startFrame of 25 gives 0.25.
     */
    public float getStartProgress() {
        if (this.startProgress == Float.MIN_VALUE)
            this.startProgress = (this.startFrame - this.composition.getStartFrame()) / this.composition.getDurationFrames();
        return this.startProgress;
    }

    /**
     * Example: startFrame 25, endFrame 50, composition start 0 and duration 100 give 0.25 + 25/100
     * = 0.5. A null endFrame gives 1.0.
     */
    public float getEndProgress() {
        if (this.endProgress == Float.MIN_VALUE) {
            if (this.endFrame == null) {
                this.endProgress = 1.0F;
            } else {
                this.endProgress = getStartProgress() + ((this.endFrame - this.startFrame) / this.composition.getDurationFrames());
            }
        }
        return this.endProgress;
    }

    public boolean isStatic() {
        return this.interpolator == null;
    }

    public boolean containsProgress(@FloatRange(from = 0.0D, to = 1.0D) float progress) {
        // Both ends are inclusive, so a progress equal to one keyframe's end and the next
        // keyframe's start is contained by both.
        if (progress >= getStartProgress() && progress <= getEndProgress())
            return true;
        return false;
    }

    @Override
    public String toString() {
        return "Keyframe{startValue=" + this.startValue + ", endValue=" + this.endValue + ", startFrame=" + this.startFrame + ", endFrame=" + this.endFrame + ", interpolator=" + this.interpolator + '}';
    }

    public static class Factory {
        /**
         * Created lazily. Weak references let unused interpolators be collected, and a collected
         * entry is rebuilt on the next miss.
         */
        private static SparseArrayCompat<WeakReference<Interpolator>> pathInterpolatorCache;

        /**
         * Not locked by itself; both accessors call or use it while holding the Factory class
         * lock.
         */
        private static SparseArrayCompat<WeakReference<Interpolator>> pathInterpolatorCache() {
            if (pathInterpolatorCache == null)
                pathInterpolatorCache = new SparseArrayCompat<>();
            return pathInterpolatorCache;
        }

        @Nullable
        private static WeakReference<Interpolator> getInterpolator(int hashCode) {
            synchronized (Factory.class) {
                return pathInterpolatorCache().get(hashCode);
            }
        }

        private static void putInterpolator(int hashCode, WeakReference<Interpolator> interpolator) {
            synchronized (Factory.class) {
                // This uses the field directly, so it relies on getInterpolator having created the
                // cache. newInstance always calls getInterpolator before this.
                pathInterpolatorCache.put(hashCode, interpolator);
            }
        }

        public static <T> Keyframe<T> newInstance(JSONObject json, LottieComposition composition, float scale, AnimatableValue.Factory<T> valueFactory){
            Interpolator interpolator = null;
            float startFrame = 0.0F;
            T startValue = null;
            T endValue = null;
            // A "t" field marks an animated keyframe; without it the whole object is a single
            // value.
            if (json.has("t")) {
                startFrame = (float) json.optDouble("t", 0.0D);
                Object startValueJson = json.opt("s");
                if (startValueJson != null)
                    startValue = valueFactory.valueFromObject(startValueJson, scale);
                Object endValueJson = json.opt("e");
                if (endValueJson != null)
                    endValue = valueFactory.valueFromObject(endValueJson, scale);
                JSONObject cp1 = json.optJSONObject("o");
                JSONObject cp2 = json.optJSONObject("i");
                PointF cp1Point = null;
                PointF cp2Point = null;
                // Control points are used only when both "o" and "i" are present; otherwise the
                // else branch picks the linear interpolator.
                if (cp1 != null && cp2 != null) {
                    cp1Point = JsonUtils.pointFromJsonObject(cp1, scale);
                    cp2Point = JsonUtils.pointFromJsonObject(cp2, scale);
                }
                boolean hold = json.optInt("h", 0) == 1;
                if (hold) {
                    interpolator = Keyframe.LINEAR_INTERPOLATOR;
                    // A hold keyframe (h == 1) keeps its start value for the whole span.
                    endValue = startValue;
                } else {
                    if (cp1Point != null) {
                        // x is clamped to ±scale and y to ±100, then both are divided by scale
                        // below. For example, with scale 2 an x of 3 clamps to 2 and becomes 1.0.
                        cp1Point.x = com.airbnb.lottie.utils.MiscUtils.clamp(cp1Point.x, -scale, scale);
                        cp1Point.y = com.airbnb.lottie.utils.MiscUtils.clamp(cp1Point.y, -100.0F, 100.0F);
                        cp2Point.x = com.airbnb.lottie.utils.MiscUtils.clamp(cp2Point.x, -scale, scale);
                        cp2Point.y = com.airbnb.lottie.utils.MiscUtils.clamp(cp2Point.y, -100.0F, 100.0F);
                        // The hash is taken from the clamped values, so keyframes with equal
                        // curves share one interpolator.
                        int hash = Utils.hashFor(cp1Point.x, cp1Point.y, cp2Point.x, cp2Point.y);
                        WeakReference<Interpolator> interpolatorRef = getInterpolator(hash);
                        if (interpolatorRef != null)
                            interpolator = interpolatorRef.get();
                        // Builds a new interpolator when the cache has no entry or the cached one
                        // has been collected.
                        if (interpolatorRef == null || interpolator == null) {
							//否则如果interpolatorRef或interpolator为空
                            interpolator = PathInterpolatorCompat.create(cp1Point.x / scale, cp1Point.y / scale, cp2Point.x / scale, cp2Point.y / scale);
                            try {
                                // If the put throws ArrayIndexOutOfBoundsException, the
                                // interpolator is still used, just not cached.
                                putInterpolator(hash, new WeakReference<>(interpolator));
                            } catch (ArrayIndexOutOfBoundsException ignored) {

                            }
                        }
                    } else {
                        interpolator = Keyframe.LINEAR_INTERPOLATOR;
                    }
                }
            } else {
                // Without "t" the JSON is a single static value: the start and end values are
                // equal, startFrame is 0 and the interpolator stays null, so isStatic() returns true.
                endValue = valueFactory.valueFromObject(json, scale);
                startValue = endValue;
            }
            // endFrame is always null here and is filled in later by setEndFrames.
            return new Keyframe<>(composition, startValue, endValue, interpolator, startFrame, null);
        }

        public static <T> List<Keyframe<T>> parseKeyframes(JSONArray json, LottieComposition composition, float scale, AnimatableValue.Factory<T> valueFactory) {
            List<Keyframe<T>> keyframes;
            int keyframeCount = json.length();
            // An empty array yields an immutable empty list and skips setEndFrames, which would
            // fail on an empty list.
            if (keyframeCount == 0) {
                keyframes = Collections.emptyList();
            } else {
                keyframes = new ArrayList<>();
                for (int i = 0; i < keyframeCount; i++) {
                    JSONObject keyframeJson = json.optJSONObject(i);
                    keyframes.add(newInstance(keyframeJson, composition, scale, valueFactory));
                }
                Keyframe.setEndFrames(keyframes);
            }
            return keyframes;
        }

        private Factory() {
        }
    }
}
