// Stand-in for OPPO push's CommandMessage.
package com.coloros.mcssdk.mode;

public class CommandMessage {

    private final String content;

    public CommandMessage(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "CommandMessage{content='" + content + "'}";
    }
}
