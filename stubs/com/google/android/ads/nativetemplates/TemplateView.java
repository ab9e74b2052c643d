// A plain stand-in for the native-ad templates' TemplateView, written for this project: a real
// empty FrameLayout (a layout inflates it, hence the (Context, AttributeSet) constructor) that
// keeps the style and native ad it is given and draws nothing of them.
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAd;

public class TemplateView extends FrameLayout {

    private NativeTemplateStyle styles;
    private NativeAd nativeAd;

    public TemplateView(Context context) {
        super(context);
    }

    /**
     * The attributes reach FrameLayout only; the template-type attribute that the real
     * TemplateView reads to inflate its layout is ignored.
     */
    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyles(NativeTemplateStyle styles) {
        this.styles = styles;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}
