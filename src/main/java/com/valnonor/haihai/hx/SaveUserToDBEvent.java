package com.valnonor.haihai.hx;

/**
 * Posted on the event bus once a chat contact has been stored.
 */
public class SaveUserToDBEvent {
}
