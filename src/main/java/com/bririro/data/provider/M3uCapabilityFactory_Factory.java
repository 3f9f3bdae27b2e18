/*
 * Builds M3uCapabilityFactory objects for Dagger from four DAO dependencies: category, channel,
 * movie and program. The constructor only stores the four providers. Each get() asks every
 * provider for its DAO in that order and passes the results to newInstance, which calls the
 * M3uCapabilityFactory constructor. No DAO is fetched until an instance is actually needed, and
 * each get() returns a new capability factory.
 */
package com.bririro.data.provider;

import com.bririro.data.local.dao.CategoryDao;
import com.bririro.data.local.dao.ChannelDao;
import com.bririro.data.local.dao.MovieDao;
import com.bririro.data.local.dao.ProgramDao;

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
public final class M3uCapabilityFactory_Factory implements Factory<M3uCapabilityFactory> {
  private final Provider<CategoryDao> categoryDaoProvider;

  private final Provider<ChannelDao> channelDaoProvider;

  private final Provider<MovieDao> movieDaoProvider;

  private final Provider<ProgramDao> programDaoProvider;

  public M3uCapabilityFactory_Factory(Provider<CategoryDao> categoryDaoProvider,
      Provider<ChannelDao> channelDaoProvider, Provider<MovieDao> movieDaoProvider,
      Provider<ProgramDao> programDaoProvider) {
    this.categoryDaoProvider = categoryDaoProvider;
    this.channelDaoProvider = channelDaoProvider;
    this.movieDaoProvider = movieDaoProvider;
    this.programDaoProvider = programDaoProvider;
  }

  @Override
  public M3uCapabilityFactory get() {
    // The four providers are called in the same order in which newInstance and the
    // M3uCapabilityFactory constructor take their parameters.
    return newInstance(categoryDaoProvider.get(), channelDaoProvider.get(), movieDaoProvider.get(), programDaoProvider.get());
  }

  public static M3uCapabilityFactory_Factory create(
      Provider<CategoryDao> categoryDaoProvider, Provider<ChannelDao> channelDaoProvider,
      Provider<MovieDao> movieDaoProvider, Provider<ProgramDao> programDaoProvider) {
    return new M3uCapabilityFactory_Factory(categoryDaoProvider, channelDaoProvider, movieDaoProvider, programDaoProvider);
  }

  public static M3uCapabilityFactory newInstance(CategoryDao categoryDao, ChannelDao channelDao,
      MovieDao movieDao, ProgramDao programDao) {
    return new M3uCapabilityFactory(categoryDao, channelDao, movieDao, programDao);
  }
}
