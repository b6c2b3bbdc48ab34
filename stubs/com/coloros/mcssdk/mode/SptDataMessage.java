// Stand-in for OPPO push's SptDataMessage.
package com.coloros.mcssdk.mode;

public class SptDataMessage {

    private final String content;

    public SptDataMessage(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "SptDataMessage{content='" + content + "'}";
    }
}
