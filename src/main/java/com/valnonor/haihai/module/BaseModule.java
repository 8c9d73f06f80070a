/*
 * Empty base class extended by DynamicModule and UserModule; declares no members.
 */
package com.valnonor.haihai.module;

public class BaseModule {
}
