// Stand-in for Crashlytics (crash reporting, not served by any registry): a kit that records and sends nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
