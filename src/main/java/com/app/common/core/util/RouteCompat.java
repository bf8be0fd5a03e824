/*
 * Empty subclass of PreferenceStore that adds no members.
 */
package com.app.common.core.util;

import com.sysator.android.common.PreferenceStore;

public class RouteCompat extends PreferenceStore {


}
