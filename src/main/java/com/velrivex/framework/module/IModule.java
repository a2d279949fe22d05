package com.velrivex.framework.module;

/**
 * A module the loaders create by id (a page is one): it is handed data and callbacks by method
 * name, since its class may come from a plug-in the host does not compile against.
 */
public interface IModule {
	/** Calls the module's public method of that name with the arguments; null when there is none. */
	Object callMethod(String methodName, Object... args);
}
