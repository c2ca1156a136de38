// Stand-in for the Answers analytics kit: does nothing.
package com.crashlytics.android.answers;

public class Answers {
}
