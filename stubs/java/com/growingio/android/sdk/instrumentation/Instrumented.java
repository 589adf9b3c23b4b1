/* Stand-in for GrowingIO's @Instrumented (marks code its build plugin hooked; means nothing here). */
package com.growingio.android.sdk.instrumentation;

public @interface Instrumented {
}
