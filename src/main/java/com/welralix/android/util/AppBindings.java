/*
 * Single type joining the data binding Observable contract with Bindable.
 */
package com.welralix.android.util;

import com.welralix.common.Bindable;

public interface AppBindings extends androidx.databinding.Observable, Bindable {}
