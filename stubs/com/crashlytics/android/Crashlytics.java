// Stand-in for Crashlytics, written for this app: a kit that does nothing.
package com.crashlytics.android;

public class Crashlytics {
}
