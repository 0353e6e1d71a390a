/*
 * Builds fixed lists of coroutine exception handlers and main-dispatcher factories, creating new
 * instances on every call and returning them as raw iterators; any failure while constructing them
 * is reported as a ServiceConfigurationError.
 */
package unnamed;

import app.databinding.GlobalCoroutineExceptionHandler;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

// Fixed list of coroutine services, used in place of a runtime service lookup.
public final class CoroutineServiceLoader
{
	/**
	 * The iterator yields GlobalCoroutineExceptionHandler first, then AndroidExceptionPreHandler,
	 * in array order.
	 */
	public static Iterator loadExceptionHandlers()
	{
		try
		{
			return Arrays.asList(
				new CoroutineExceptionHandler[]{
					new GlobalCoroutineExceptionHandler(), new AndroidExceptionPreHandler()
				}
			).iterator();
		}
		catch (Throwable t)
		{
			// Wraps any Throwable from construction, including Errors, and keeps it as the cause.
			throw new ServiceConfigurationError(t.getMessage(), t);
		}
	}
	
	public static Iterator loadDispatcherFactories()
	{
		try
		{
			// The iterator yields exactly one factory.
			return Arrays.asList(
				new MainDispatcherFactory[]{
					new AndroidDispatcherFactory()
				}
			).iterator();
		}
		catch (Throwable t)
		{
			throw new ServiceConfigurationError(t.getMessage(), t);
		}
	}
}
