// Stand-in for OPPO push's AppMessage.
package com.coloros.mcssdk.mode;

public class AppMessage {

    private final String content;

    public AppMessage(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "AppMessage{content='" + content + "'}";
    }
}
