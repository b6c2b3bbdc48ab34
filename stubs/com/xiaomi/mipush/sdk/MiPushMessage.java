// Stand-in for Xiaomi push's message.
package com.xiaomi.mipush.sdk;

import java.util.Map;

public class MiPushMessage {

    private final String content;
    private final String description;
    private final Map<String, String> extra;

    public MiPushMessage(String content, String description, Map<String, String> extra) {
        this.content = content;
        this.description = description;
        this.extra = extra;
    }

    public String getContent() {
        return content;
    }

    public String getDescription() {
        return description;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content='" + content + "', description='" + description + "', extra=" + extra + "}";
    }
}
