/*
 * Keeps blocked group ids only in memory; a null id throws, and any other id is accepted.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the EaseMob IM SDK's group manager, in memory: it keeps which group chats have
 * their messages blocked.
 */
public class EMGroupManager {

    private static final EMGroupManager instance = new EMGroupManager();

    private final Set<String> blockedGroupIds = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static EMGroupManager getInstance() {
        return instance;
    }

    public void blockGroupMessage(String groupId) throws EaseMobException {
        if (groupId == null) {
            throw new EaseMobException("no group id");
        }
        blockedGroupIds.add(groupId);
    }

    public void unblockGroupMessage(String groupId) throws EaseMobException {
        if (groupId == null) {
            throw new EaseMobException("no group id");
        }
        blockedGroupIds.remove(groupId);
    }

    public boolean isGroupMessageBlocked(String groupId) {
        return blockedGroupIds.contains(groupId);
    }
}
