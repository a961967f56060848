/*
 * Pairs a fixed app component with a category number that can change.
 */
package com.calvafen.launcher.common.services;

import android.content.ComponentName;

/**
 * An app and the category it is sorted into.
 */
public class ClassifiedInfo {
    public final ComponentName componentName;
    public int category;

    public ClassifiedInfo(ComponentName componentName) {
        this.componentName = componentName;
    }
}
