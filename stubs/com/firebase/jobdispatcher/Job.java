/* Stand-in for firebase-jobdispatcher (com.firebase:firebase-jobdispatcher, not served): a job's settings, built by Job.Builder. */
package com.firebase.jobdispatcher;

public final class Job {
    final Class<? extends JobService> service;
    final String tag;
    final boolean recurring;
    final int lifetime;
    final boolean replaceCurrent;
    final int[] constraints;
    final JobTrigger trigger;

    private Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        recurring = builder.recurring;
        lifetime = builder.lifetime;
        replaceCurrent = builder.replaceCurrent;
        constraints = builder.constraints;
        trigger = builder.trigger;
    }

    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private boolean recurring;
        private int lifetime;
        private boolean replaceCurrent;
        private int[] constraints = new int[0];
        private JobTrigger trigger;

        public Builder setService(Class<? extends JobService> service) { this.service = service; return this; }
        public Builder setTag(String tag) { this.tag = tag; return this; }
        public Builder setRecurring(boolean recurring) { this.recurring = recurring; return this; }
        public Builder setLifetime(int lifetime) { this.lifetime = lifetime; return this; }
        public Builder setReplaceCurrent(boolean replaceCurrent) { this.replaceCurrent = replaceCurrent; return this; }
        public Builder setConstraints(int... constraints) { this.constraints = constraints; return this; }
        public Builder setTrigger(JobTrigger trigger) { this.trigger = trigger; return this; }

        /** Throws when the service or the tag is missing. */
        public Job build() {
            // Only the service and the tag are checked, and a failure throws
            // IllegalStateException. The library's builder instead runs its validator and throws
            // its ValidationException.
            if (service == null || tag == null) {
                throw new IllegalStateException("A job needs a service and a tag");
            }
            return new Job(this);
        }
    }
}
