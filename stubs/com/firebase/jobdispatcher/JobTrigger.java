/* Stand-in for firebase-jobdispatcher (com.firebase:firebase-jobdispatcher, not served): when a job runs (used as a type only). */
package com.firebase.jobdispatcher;

public class JobTrigger {
}
