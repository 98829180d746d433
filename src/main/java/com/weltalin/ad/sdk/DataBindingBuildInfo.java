/*
 * Marker class that the data binding build step finds through its annotation.
 */
package com.weltalin.ad.sdk;

import androidx.databinding.BindingBuildInfo;

@BindingBuildInfo
public class DataBindingBuildInfo {
}
