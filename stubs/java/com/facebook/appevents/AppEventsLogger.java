// Stand-in for the Facebook SDK's AppEventsLogger (the app only declares a field of it).
package com.facebook.appevents;

public class AppEventsLogger {
}
