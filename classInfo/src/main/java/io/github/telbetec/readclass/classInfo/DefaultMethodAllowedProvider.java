/*
 * Sends a default method sign to a list of providers. A lookup succeeds as soon as one provider
 * reports the sign. An add reaches every provider, in the order the providers were added.
 */
package io.github.telbetec.readclass.classInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared instance that asks every added provider about a default method sign.
 */
public class DefaultMethodAllowedProvider {

	private static final DefaultMethodAllowedProvider instance = new DefaultMethodAllowedProvider();

	/**
	 * Appended to by addProvider and walked by both loops; a provider added twice is asked twice.
	 */
	private final List<Provider> providers = new ArrayList<>();

	public static DefaultMethodAllowedProvider get() {
		return instance;
	}

	/**
	 * Returns this so that calls chain, as DefaultMethodAllowedList does when it adds its
	 * DefaultProvider.
	 */
	public DefaultMethodAllowedProvider addProvider(Provider provider) {
		providers.add(provider);
		return this;
	}

	/**
	 * With no providers the result is false; otherwise the loop stops at the first true, and later
	 * providers are not asked.
	 */
	public boolean hasDefaultMethod(String defaultMethodSign) {
		for (Provider provider : providers) {
			if (provider.hasDefaultMethod(defaultMethodSign)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The sign is passed on exactly as given, with no check that a provider already holds it.
	 */
	public void addDefaultMethod(String defaultMethodSign) {
		for (Provider provider : providers) {
			provider.addDefaultMethod(defaultMethodSign);
		}
	}

	public interface Provider {

		public boolean hasDefaultMethod(String defaultMethodSign);

		public void addDefaultMethod(String defaultMethodSign);
	}
}
