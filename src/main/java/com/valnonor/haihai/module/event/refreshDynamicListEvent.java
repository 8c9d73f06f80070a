/*
 * Declares an empty public class with no fields or methods.
 */
package com.valnonor.haihai.module.event;

public class refreshDynamicListEvent {
}
