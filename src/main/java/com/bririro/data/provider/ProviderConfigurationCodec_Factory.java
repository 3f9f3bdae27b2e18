/*
 * Builds ProviderConfigurationCodec objects for Dagger from a Gson instance and a
 * CredentialCrypto. Both are fetched from their providers when get() runs and passed to
 * newInstance in that order.
 */
package com.bririro.data.provider;

import com.google.gson.Gson;
import com.bririro.data.security.CredentialCrypto;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class ProviderConfigurationCodec_Factory implements Factory<ProviderConfigurationCodec> {
  // Gson comes from a provider, so whether codecs share one Gson depends entirely on how this
  // provider is bound.
  private final Provider<Gson> gsonProvider;

  private final Provider<CredentialCrypto> credentialCryptoProvider;

  public ProviderConfigurationCodec_Factory(Provider<Gson> gsonProvider,
      Provider<CredentialCrypto> credentialCryptoProvider) {
    this.gsonProvider = gsonProvider;
    this.credentialCryptoProvider = credentialCryptoProvider;
  }

  @Override
  public ProviderConfigurationCodec get() {
    return newInstance(gsonProvider.get(), credentialCryptoProvider.get());
  }

  // Does the same as the constructor; neither provider is called until get().
  public static ProviderConfigurationCodec_Factory create(Provider<Gson> gsonProvider,
      Provider<CredentialCrypto> credentialCryptoProvider) {
    return new ProviderConfigurationCodec_Factory(gsonProvider, credentialCryptoProvider);
  }

  public static ProviderConfigurationCodec newInstance(Gson gson,
      CredentialCrypto credentialCrypto) {
    return new ProviderConfigurationCodec(gson, credentialCrypto);
  }
}
