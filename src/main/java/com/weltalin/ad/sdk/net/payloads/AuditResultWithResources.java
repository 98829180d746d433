/*
 * Extends an audit result with an optional Resources group, which holds an id, a resource id
 * string and an array of Resource entries. Each Resource carries its id, url, role, type and a
 * mutable state; its audit id is not set by the constructor and stays null until the setter is
 * called. Constructors that take no resources leave resources null, so callers must check before
 * use.
 */
package com.weltalin.ad.sdk.net.payloads;

import androidx.annotation.Nullable;

import java.util.Locale;

public class AuditResultWithResources extends AuditResultWithId {
    public AuditResultWithResources(int state, long id, @Nullable Resources resources) {
        super(state, id);
        this.resources = resources;
    }
    public AuditResultWithResources(int state) {
        super(state);
        this.resources = null;
    }
    public AuditResultWithResources(int state, long id) {
        super(state, id);
        this.resources = null;
    }

    public @Nullable Resources resources() {
        return resources;
    }
    private final @Nullable Resources resources;

    public static class Resources {
        /**
         * The array is stored as given, not copied.
         */
        public Resources(long id, String resource_id, Resource[] list) {
            this.id = id;
            this.resource_id = resource_id;
            this.list = list;
        }
        public long id() {
            return id;
        }
        public Resource[] list() {
            return list;
        }
        public String resourceId() {
            return resource_id;
        }
        private final long id;
        private final String resource_id;
        private final Resource[] list;
    }
    public static class Resource {
        public Resource(long id, String url, int role, int state, int type) {
            this.id = id;
            this.url = url;
            this.role = role;
            this.state = state;
            this.type = type;
        }
        public boolean isHtml() {
            // Type 5 is treated as HTML.
            return type() == 5;
        }
        public long id() { return this.id; }
        public String url() { return this.url; }
        public int role() { return this.role; }
        public int state() { return this.state; }
        public int type() { return this.type; }

        public String auditId() {
            return this.mAuditId;
        }
        public void auditId(String auditId) {
            this.mAuditId = auditId;
        }

        public boolean waiting() {
            // State 8 counts as waiting; the state can change later through state(int).
            return state() == 8;
        }
        public void state(int state) {
            this.state = state;
        }
        @Override
        public String toString() {
            return String.format(
                    Locale.US,
                    "audit_id=%s;ad_id=%d;role=%d;type=%d;state=%d;url=%s",
                    auditId(),
                    id(),
                    role(),
                    type(),
                    state(),
                    url());
        }
        private final long id;
        private final String url;
        private final int role;
        private int state;
        private final int type;
        private String mAuditId;
    }
}
