// A plain stand-in for the native-ad templates' NativeTemplateStyle, written for this project: an
// empty style object, made by its Builder, that TemplateView accepts.
package com.google.android.ads.nativetemplates;

public class NativeTemplateStyle {

    private NativeTemplateStyle() {
    }

    public static class Builder {
        public NativeTemplateStyle build() {
            return new NativeTemplateStyle();
        }
    }
}
