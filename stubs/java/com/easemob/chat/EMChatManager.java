package com.easemob.chat;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the EaseMob IM SDK's chat manager, in memory on this device: the IM service is not
 * rebuilt, so a sent message lands in its conversation and goes nowhere else.
 */
public class EMChatManager {

    private static final EMChatManager instance = new EMChatManager();

    private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();

    public static EMChatManager getInstance() {
        return instance;
    }

    /**
     * The conversation with the user or group, made empty if there is none yet.
     */
    public synchronized EMConversation getConversation(String userName, boolean group) {
        EMConversation conversation = conversations.get(userName);
        if (conversation == null) {
            conversation = new EMConversation();
            conversations.put(userName, conversation);
        }
        return conversation;
    }

    public void sendMessage(EMMessage message, boolean group) {
        getConversation(message.getTo(), group).addMessage(message);
    }
}
