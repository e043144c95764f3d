// Stand-in for Google's native ad templates (see NativeTemplateStyle): the view a native ad shows
// in; it shows the ad's headline on the style's background.
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

public class TemplateView extends TextView {
    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyles(NativeTemplateStyle styles) {
        if (styles.getMainBackgroundColor() != null) setBackground(styles.getMainBackgroundColor());
    }

    public void setNativeAd(NativeAd nativeAd) {
        // Only the headline shows here, while the template also fills in icon, body and action
        // button.
        setText(nativeAd.getHeadline());
    }
}
