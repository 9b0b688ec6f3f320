/*
 * Turns a FilterType into a ready GPUImage filter, then wraps a filter in a FilterAdjuster that
 * writes one slider value into it. createFilter builds a new filter with fixed starting values on
 * every call, and loads a curve file or a lookup image from the app's resources for two of the
 * types. FilterAdjuster picks its adjuster by the filter's runtime class, not by FilterType, and
 * each adjust call sets the new value directly on that same filter object. Nothing clamps the
 * slider value, so the mapping is a plain straight line.
 */
package com.ixmezo.photoblender;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDilationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFalseColorFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBDilationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSwirlFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * Builds the GPU filters offered by EffectsActivity, and maps the intensity slider (0-100) onto
 * the one parameter of each filter that has one.
 */
public class FilterTools {

    /**
     * Every constant needs a case in createFilter; a constant without one reaches the default
     * branch and throws.
     */
    public enum FilterType {
        SEPIA, HUE, PIXELATION, GRAYSCALE, GAMMA, POSTERIZE, EMBOSS, HIGHLIGHT_SHADOW, RGB,
        MONOCHROME, WHITE_BALANCE, VIGNETTE, TONE_CURVE, LOOKUP_AMATORKA, GAUSSIAN_BLUR, DILATION,
        KUWAHARA, RGB_DILATION, TOON, BULGE_DISTORTION, EXPOSURE, SWIRL, FALSE_COLOR,
        COLOR_BALANCE, LEVELS_FILTER_MIN
    }

    /**
     * The context is used only by the TONE_CURVE and LOOKUP_AMATORKA cases, to reach resources. A
     * null type makes the switch throw NullPointerException before any case runs.
     */
    public static GPUImageFilter createFilter(Context context, FilterType type) {
        switch (type) {
            case SEPIA:
                return new GPUImageSepiaToneFilter();
            case HUE:
                return new GPUImageHueFilter();
            case PIXELATION:
                return new GPUImagePixelationFilter();
            case GRAYSCALE:
                return new GPUImageGrayscaleFilter();
            case GAMMA:
                // Starts at gamma 2.0, which GammaAdjuster's 0 to 3 scale places at about slider
                // 67: 3.0 × 67 / 100 = 2.01.
                return new GPUImageGammaFilter(2.0f);
            case POSTERIZE:
                return new GPUImagePosterizeFilter();
            case EMBOSS:
                return new GPUImageEmbossFilter();
            case HIGHLIGHT_SHADOW:
                // Shadows 0 and highlights 1; HighlightShadowAdjuster moves only the shadows, and
                // this start equals slider 0.
                return new GPUImageHighlightShadowFilter(0.0f, 1.0f);
            case RGB:
                // All three channels at 1, so slider 100 of RGBAdjuster, which drives only red,
                // gives back this starting look.
                return new GPUImageRGBFilter(1.0f, 1.0f, 1.0f);
            case MONOCHROME:
                // Full intensity with a fixed RGBA tint; MonochromeAdjuster changes only the
                // intensity, and this start equals slider 100.
                return new GPUImageMonochromeFilter(1.0f, new float[]{0.6f, 0.45f, 0.3f, 1.0f});
            case WHITE_BALANCE:
                // Temperature 5000 and tint 0; WhiteBalanceAdjuster spans 2000 to 8000, which puts
                // 5000 at slider 50.
                return new GPUImageWhiteBalanceFilter(5000.0f, 0.0f);
            case VIGNETTE:
                // Centred on the image, black, start 0.3 and end 0.75; VignetteAdjuster moves only
                // the start, and 0.3 sits at slider 30.
                return new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0.0f, 0.0f, 0.0f}, 0.3f, 0.75f);
            case TONE_CURVE:
                GPUImageToneCurveFilter toneCurve = new GPUImageToneCurveFilter();
                // The curve is read from the raw resource stream once, while the filter is built.
                toneCurve.setFromCurveFileInputStream(context.getResources().openRawResource(R.raw.tone_curve));
                return toneCurve;
            case LOOKUP_AMATORKA:
                GPUImageLookupFilter amatorka = new GPUImageLookupFilter();
                // The lookup image is decoded again each time this type is built, so every filter
                // holds its own bitmap.
                amatorka.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.lookup_amatorka));
                return amatorka;
            case GAUSSIAN_BLUR:
                return new GPUImageGaussianBlurFilter();
            case DILATION:
                return new GPUImageDilationFilter();
            case KUWAHARA:
                return new GPUImageKuwaharaFilter();
            case RGB_DILATION:
                return new GPUImageRGBDilationFilter();
            case TOON:
                return new GPUImageToonFilter();
            case BULGE_DISTORTION:
                return new GPUImageBulgeDistortionFilter();
            case EXPOSURE:
                // Exposure 0 is what ExposureAdjuster gives at slider 50 on its −2 to 2 scale.
                return new GPUImageExposureFilter(0.0f);
            case SWIRL:
                return new GPUImageSwirlFilter();
            case FALSE_COLOR:
                return new GPUImageFalseColorFilter();
            case COLOR_BALANCE:
                return new GPUImageColorBalanceFilter();
            case LEVELS_FILTER_MIN:
                return new GPUImageLevelsFilter();
            default:
                // Reached only by a constant that has no case above.
                throw new IllegalStateException("No filter of that type!");
        }
    }

    /**
     * Drives the adjustable parameter of one filter from a percentage. Filters without a parameter
     * get no adjuster, and canAdjust() is false for them.
     */
    public static class FilterAdjuster {
        /**
         * Null when none of the constructor's instanceof tests matched; canAdjust and adjust both
         * check for that.
         */
        private final Adjuster<? extends GPUImageFilter> adjuster;

        /**
         * The tests run in order and the first match wins. Each branch pairs an adjuster with the
         * filter class it is typed for, and that pairing is what keeps the unchecked cast in
         * Adjuster.filter correct.
         */
        public FilterAdjuster(final GPUImageFilter filter) {
            if (filter instanceof GPUImageSepiaToneFilter) {
                adjuster = new SepiaAdjuster().filter(filter);
            } else if (filter instanceof GPUImageHueFilter) {
                adjuster = new HueAdjuster().filter(filter);
            } else if (filter instanceof GPUImagePixelationFilter) {
                adjuster = new PixelationAdjuster().filter(filter);
            } else if (filter instanceof GPUImageGammaFilter) {
                adjuster = new GammaAdjuster().filter(filter);
            } else if (filter instanceof GPUImagePosterizeFilter) {
                adjuster = new PosterizeAdjuster().filter(filter);
            } else if (filter instanceof GPUImageEmbossFilter) {
                adjuster = new EmbossAdjuster().filter(filter);
            } else if (filter instanceof GPUImageHighlightShadowFilter) {
                adjuster = new HighlightShadowAdjuster().filter(filter);
            } else if (filter instanceof GPUImageRGBFilter) {
                adjuster = new RGBAdjuster().filter(filter);
            } else if (filter instanceof GPUImageMonochromeFilter) {
                adjuster = new MonochromeAdjuster().filter(filter);
            } else if (filter instanceof GPUImageWhiteBalanceFilter) {
                adjuster = new WhiteBalanceAdjuster().filter(filter);
            } else if (filter instanceof GPUImageVignetteFilter) {
                adjuster = new VignetteAdjuster().filter(filter);
            } else if (filter instanceof GPUImageGaussianBlurFilter) {
                adjuster = new GaussianBlurAdjuster().filter(filter);
            } else if (filter instanceof GPUImageKuwaharaFilter) {
                adjuster = new KuwaharaAdjuster().filter(filter);
            } else if (filter instanceof GPUImageToonFilter) {
                adjuster = new ToonAdjuster().filter(filter);
            } else if (filter instanceof GPUImageBulgeDistortionFilter) {
                adjuster = new BulgeDistortionAdjuster().filter(filter);
            } else if (filter instanceof GPUImageExposureFilter) {
                adjuster = new ExposureAdjuster().filter(filter);
            } else if (filter instanceof GPUImageSwirlFilter) {
                adjuster = new SwirlAdjuster().filter(filter);
            } else if (filter instanceof GPUImageColorBalanceFilter) {
                adjuster = new ColorBalanceAdjuster().filter(filter);
            } else if (filter instanceof GPUImageLevelsFilter) {
                adjuster = new LevelsMinMidAdjuster().filter(filter);
            } else {
                // Any filter class that matches none of the tests above ends here.
                adjuster = null;
            }
        }

        public boolean canAdjust() {
            return adjuster != null;
        }

        /**
         * Values outside 0 to 100 are passed on as they are, so an adjuster goes past its ends:
         * hue at 150 becomes 540.
         */
        public void adjust(final int percentage) {
            if (adjuster != null) {
                adjuster.adjust(percentage);
            }
        }

        /**
         * Holds one filter narrowed to its type T and turns a percentage into that filter's
         * setting. It is a non-static inner class, so each instance is tied to the FilterAdjuster
         * that created it.
         */
        private abstract class Adjuster<T extends GPUImageFilter> {
            private T filter;

            @SuppressWarnings("unchecked")
            public Adjuster<T> filter(final GPUImageFilter filter) {
                // Because of erasure this cast cannot fail here. A wrong pairing would only show
                // later, as a ClassCastException when a subclass's adjust calls a T-typed setter
                // on getFilter().
                this.filter = (T) filter;
                return this;
            }

            public T getFilter() {
                return filter;
            }

            public abstract void adjust(int percentage);

            // 0 gives start and 100 gives end, in a straight line between them.
            protected float range(final int percentage, final float start, final float end) {
                // For example, hue at 25 gives 360 × 25 / 100 + 0 = 90, and bulge at 25 gives 2 ×
                // 25 / 100 − 1 = −0.5.
                return (end - start) * percentage / 100.0f + start;
            }

            protected int range(final int percentage, final int start, final int end) {
                // The int division truncates, so the steps are uneven. Posterize at 50 gives 49 ×
                // 50 / 100 = 24, plus 1 = 25, and Kuwahara at 55 gives 550 / 100 = 5.
                return (end - start) * percentage / 100 + start;
            }
        }

        private class SepiaAdjuster extends Adjuster<GPUImageSepiaToneFilter> {
            @Override
            public void adjust(final int percentage) {
                // Slider 50 gives intensity 1.0, the middle of 0 to 2.
                getFilter().setIntensity(range(percentage, 0.0f, 2.0f));
            }
        }

        private class HueAdjuster extends Adjuster<GPUImageHueFilter> {
            @Override
            public void adjust(final int percentage) {
                getFilter().setHue(range(percentage, 0.0f, 360.0f));
            }
        }

        private class PixelationAdjuster extends Adjuster<GPUImagePixelationFilter> {
            @Override
            public void adjust(final int percentage) {
                // The pixel size never drops below 1: slider 0 gives 1, and slider 50 gives 99 ×
                // 0.5 + 1 = 50.5.
                getFilter().setPixel(range(percentage, 1.0f, 100.0f));
            }
        }

        private class GammaAdjuster extends Adjuster<GPUImageGammaFilter> {
            @Override
            public void adjust(final int percentage) {
                // Slider 0 gives gamma 0, and slider 100 gives 3.
                getFilter().setGamma(range(percentage, 0.0f, 3.0f));
            }
        }

        private class PosterizeAdjuster extends Adjuster<GPUImagePosterizeFilter> {
            @Override
            public void adjust(final int percentage) {
                // The int literals select the int overload of range, so the colour levels move in
                // whole steps from 1 to 50.
                getFilter().setColorLevels(range(percentage, 1, 50));
            }
        }

        private class EmbossAdjuster extends Adjuster<GPUImageEmbossFilter> {
            @Override
            public void adjust(final int percentage) {
                // Slider 25 gives intensity 1.0, and slider 100 gives 4.
                getFilter().setIntensity(range(percentage, 0.0f, 4.0f));
            }
        }

        private class HighlightShadowAdjuster extends Adjuster<GPUImageHighlightShadowFilter> {
            @Override
            public void adjust(final int percentage) {
                getFilter().setShadows(range(percentage, 0.0f, 1.0f));
            }
        }

        private class RGBAdjuster extends Adjuster<GPUImageRGBFilter> {
            @Override
            public void adjust(final int percentage) {
                // Only red follows the slider; green and blue keep the 1.0 they were built with,
                // so lower values take red out of the image.
                getFilter().setRed(range(percentage, 0.0f, 1.0f));
            }
        }

        private class MonochromeAdjuster extends Adjuster<GPUImageMonochromeFilter> {
            @Override
            public void adjust(final int percentage) {
                getFilter().setIntensity(range(percentage, 0.0f, 1.0f));
            }
        }

        private class WhiteBalanceAdjuster extends Adjuster<GPUImageWhiteBalanceFilter> {
            @Override
            public void adjust(final int percentage) {
                getFilter().setTemperature(range(percentage, 2000.0f, 8000.0f));
            }
        }

        private class VignetteAdjuster extends Adjuster<GPUImageVignetteFilter> {
            @Override
            public void adjust(final int percentage) {
                getFilter().setVignetteStart(range(percentage, 0.0f, 1.0f));
            }
        }

        private class GaussianBlurAdjuster extends Adjuster<GPUImageGaussianBlurFilter> {
            @Override
            public void adjust(final int percentage) {
                // Slider 0 gives blur size 0, and slider 100 gives 1.
                getFilter().setBlurSize(range(percentage, 0.0f, 1.0f));
            }
        }

        private class KuwaharaAdjuster extends Adjuster<GPUImageKuwaharaFilter> {
            @Override
            public void adjust(final int percentage) {
                // The int overload keeps the radius whole: it is 0 for sliders 0 to 9, reaches 9
                // at 90 to 99, and reaches 10 only at 100.
                getFilter().setRadius(range(percentage, 0, 10));
            }
        }

        private class ToonAdjuster extends Adjuster<GPUImageToonFilter> {
            @Override
            public void adjust(final int percentage) {
                // The threshold goes straight from 0 at slider 0 to 1 at slider 100.
                getFilter().setThreshold(range(percentage, 0.0f, 1.0f));
            }
        }

        private class BulgeDistortionAdjuster extends Adjuster<GPUImageBulgeDistortionFilter> {
            @Override
            public void adjust(final int percentage) {
                // Below slider 50 the scale is negative and above it positive; slider 50 gives 0.
                getFilter().setScale(range(percentage, -1.0f, 1.0f));
            }
        }

        private class ExposureAdjuster extends Adjuster<GPUImageExposureFilter> {
            @Override
            public void adjust(final int percentage) {
                getFilter().setExposure(range(percentage, -2.0f, 2.0f));
            }
        }

        private class SwirlAdjuster extends Adjuster<GPUImageSwirlFilter> {
            @Override
            public void adjust(final int percentage) {
                // The angle goes from 0 at slider 0 to 2 at slider 100.
                getFilter().setAngle(range(percentage, 0.0f, 2.0f));
            }
        }

        private class ColorBalanceAdjuster extends Adjuster<GPUImageColorBalanceFilter> {
            @Override
            public void adjust(final int percentage) {
                // All three entries rise together but at different rates, because the percentage
                // is divided as an int first. Slider 60 gives 0.6, 0.3 (from 30) and 0.2 (from
                // 20), and slider 100 gives 1.0, 0.5 and 0.33, so the third entry never passes
                // 0.33.
                getFilter().setMidtones(new float[]{
                        range(percentage, 0.0f, 1.0f),
                        range(percentage / 2, 0.0f, 1.0f),
                        range(percentage / 3, 0.0f, 1.0f)});
            }
        }

        private class LevelsMinMidAdjuster extends Adjuster<GPUImageLevelsFilter> {
            @Override
            public void adjust(final int percentage) {
                // Only the middle of the three min-level values follows the slider; the other two
                // stay fixed at 0 and 1.
                getFilter().setMin(0.0f, range(percentage, 0.0f, 1.0f), 1.0f);
            }
        }
    }
}
