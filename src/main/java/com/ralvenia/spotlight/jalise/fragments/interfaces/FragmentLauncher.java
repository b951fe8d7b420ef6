/*
 * Declares one method through which the implementer hands out a Bundle of arguments.
 */
package com.ralvenia.spotlight.jalise.fragments.interfaces;

import android.os.Bundle;

public interface FragmentLauncher {
    public Bundle getDummyArguments();
}
