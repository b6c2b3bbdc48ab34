// Stand-in for Xiaomi push's command result.
package com.xiaomi.mipush.sdk;

import java.util.List;

public class MiPushCommandMessage {

    private final List<String> commandArguments;

    public MiPushCommandMessage(List<String> commandArguments) {
        this.commandArguments = commandArguments;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    @Override
    public String toString() {
        return "MiPushCommandMessage{commandArguments=" + commandArguments + "}";
    }
}
