package com.telvonix.sdk.facade;

/**
 * What every facade tells: whether it supports a method by name.
 */
public interface IFacade {
    boolean isSupportMethod(String methodName);
}
