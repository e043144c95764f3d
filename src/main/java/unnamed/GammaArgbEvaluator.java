/*
 * Animates between two ARGB colors, blending alpha directly but blending red, green and blue only
 * after converting them out of their stored gamma form.
 */
package unnamed;

import android.animation.TypeEvaluator;

public class GammaArgbEvaluator implements TypeEvaluator {
	
    public static final GammaArgbEvaluator INSTANCE = new GammaArgbEvaluator();

    @Override
    public Object evaluate(float f, Object startValue, Object endValue) {
        int startColor = (Integer) startValue;
        int endColor = (Integer) endValue;
        // Each color channel is raised to the power 2.2 before blending and to 1/2.2 (0.4545...)
        // afterwards, then scaled back to 0–255. Example: a channel of 128 becomes about 0.22
        // (0.502^2.2), and 0.22 raised to 0.4545 returns about 0.502, which rounds back to 128.
        float startAlpha = ((startColor >> 24) & 255) / 255.0f;
        float startRed = (float) Math.pow(((startColor >> 16) & 255) / 255.0f, 2.2d);
        float startGreen = (float) Math.pow(((startColor >> 8) & 255) / 255.0f, 2.2d);
        float startBlue = (float) Math.pow((startColor & 255) / 255.0f, 2.2d);
        float endRed = (float) Math.pow(((endColor >> 16) & 255) / 255.0f, 2.2d);
        float endGreen = (float) Math.pow(((endColor >> 8) & 255) / 255.0f, 2.2d);
        float endBlue = (float) Math.pow((endColor & 255) / 255.0f, 2.2d);
        // The rounded alpha is shifted into the top byte; alpha above 127 makes the packed int
        // negative, which is the normal ARGB encoding.
        return Integer.valueOf(Math.round(ErrorLogger.interpolate(((endColor >> 24) & 255) / 255.0f, startAlpha, f, startAlpha) * 255.0f) << 24) | (Math.round(((float) Math.pow((double) ErrorLogger.interpolate(endRed, startRed, f, startRed), 0.45454545454545453d)) * 255.0f) << 16) | (Math.round(((float) Math.pow((double) ErrorLogger.interpolate(endGreen, startGreen, f, startGreen), 0.45454545454545453d)) * 255.0f) << 8) | Math.round(((float) Math.pow((double) ErrorLogger.interpolate(endBlue, startBlue, f, startBlue), 0.45454545454545453d)) * 255.0f);
    }
}
