// A plain stand-in for the external library's LibraryInitializer, written for this project: the
// library is not served, so initialize does nothing.
package com.external.lib;

import android.content.Context;

public final class LibraryInitializer {

    private LibraryInitializer() {
    }

    public static void initialize(Context context) {
    }
}
