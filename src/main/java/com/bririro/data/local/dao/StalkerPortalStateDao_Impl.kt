/*
 * Stores and reads one cached portal-state row per provider in the stalker_portal_state table,
 * implementing StalkerPortalStateDao on Room's raw SQLite statements. The init block builds a
 * single insert adapter, and upsert reuses it to bind all 18 columns with INSERT OR REPLACE, so a
 * row that conflicts on a key is replaced, not duplicated. get binds the provider id, locates each
 * column by name and rebuilds the entity from the first matching row. invalidate deletes that
 * provider's rows and reports how many went. Nullable booleans travel as 1, 0 or SQL NULL in both
 * directions, and every call runs through performSuspending on the shared __db.
 */
package com.bririro.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.bririro.data.local.entity.StalkerPortalStateEntity

import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class StalkerPortalStateDao_Impl(
  __db: RoomDatabase,
) : StalkerPortalStateDao {
  /**
   * Database handle passed to performSuspending by every method, which obtains a connection from
   * it for each call.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and shared by every upsert call instead of being recreated per write.
   */
  private val __insertAdapterOfStalkerPortalStateEntity: EntityInsertAdapter<StalkerPortalStateEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfStalkerPortalStateEntity = object : EntityInsertAdapter<StalkerPortalStateEntity>() {
      // The column order in this list fixes the placeholder positions 1 to 18 that bind() uses, so
      // adding or moving a column means changing both this list and every bind index together.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `stalker_portal_state` (`provider_id`,`working_endpoint`,`bootstrap_recipe`,`bulk_live_supported`,`bulk_live_category_fidelity`,`movie_wildcard_supported`,`series_wildcard_supported`,`epg_supported`,`safe_metadata_concurrency`,`stress_cooldown_until`,`endpoint_health_json`,`endpoint_failed_until`,`validated_at`,`schema_version`,`configuration_generation`,`learning_json`,`observation_source`,`observed_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: StalkerPortalStateEntity) {
        statement.bindLong(1, entity.providerId)
        val _tmpWorkingEndpoint: String? = entity.workingEndpoint
        if (_tmpWorkingEndpoint == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpWorkingEndpoint)
        }
        val _tmpBootstrapRecipe: String? = entity.bootstrapRecipe
        if (_tmpBootstrapRecipe == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpBootstrapRecipe)
        }
        val _tmpBulkLiveSupported: Boolean? = entity.bulkLiveSupported
        // A Boolean? is stored as true to 1 and false to 0, while null stays null and binds SQL
        // NULL, so a missing value is kept apart from false; for example bulkLiveSupported = false
        // writes 0, not NULL.
        val _tmp: Int? = _tmpBulkLiveSupported?.let { if (it) 1 else 0 }
        if (_tmp == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmp.toLong())
        }
        val _tmpBulkLiveCategoryFidelity: Boolean? = entity.bulkLiveCategoryFidelity
        val _tmp_1: Int? = _tmpBulkLiveCategoryFidelity?.let { if (it) 1 else 0 }
        if (_tmp_1 == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmp_1.toLong())
        }
        val _tmpMovieWildcardSupported: Boolean? = entity.movieWildcardSupported
        val _tmp_2: Int? = _tmpMovieWildcardSupported?.let { if (it) 1 else 0 }
        if (_tmp_2 == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmp_2.toLong())
        }
        val _tmpSeriesWildcardSupported: Boolean? = entity.seriesWildcardSupported
        val _tmp_3: Int? = _tmpSeriesWildcardSupported?.let { if (it) 1 else 0 }
        if (_tmp_3 == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmp_3.toLong())
        }
        val _tmpEpgSupported: Boolean? = entity.epgSupported
        val _tmp_4: Int? = _tmpEpgSupported?.let { if (it) 1 else 0 }
        if (_tmp_4 == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmp_4.toLong())
        }
        // The remaining fields are non-nullable and are bound directly; Int fields are widened
        // with toLong because integers are bound only as Long.
        statement.bindLong(9, entity.safeMetadataConcurrency.toLong())
        statement.bindLong(10, entity.stressCooldownUntil)
        statement.bindText(11, entity.endpointHealthJson)
        statement.bindLong(12, entity.endpointFailedUntil)
        statement.bindLong(13, entity.validatedAt)
        statement.bindLong(14, entity.schemaVersion.toLong())
        statement.bindLong(15, entity.configurationGeneration)
        statement.bindText(16, entity.learningJson)
        statement.bindText(17, entity.observationSource)
        statement.bindLong(18, entity.observedAt)
      }
    }
  }

  /**
   * The arguments select a writable connection (isReadOnly = false) and run the insert inside a
   * transaction (inTransaction = true).
   */
  public override suspend fun upsert(entity: StalkerPortalStateEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStalkerPortalStateEntity.insert(_connection, entity)
  }

  /**
   * Returns null when no row has this provider_id; LIMIT 1 means only the first match is ever
   * read.
   */
  public override suspend fun get(providerId: Long): StalkerPortalStateEntity? {
    val _sql: String = "SELECT * FROM stalker_portal_state WHERE provider_id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, providerId)
        // Indexes are looked up by name, so the column order that SELECT * returns does not
        // matter, but a column missing from the table makes this throw before any row is read.
        val _columnIndexOfProviderId: Int = getColumnIndexOrThrow(_stmt, "provider_id")
        val _columnIndexOfWorkingEndpoint: Int = getColumnIndexOrThrow(_stmt, "working_endpoint")
        val _columnIndexOfBootstrapRecipe: Int = getColumnIndexOrThrow(_stmt, "bootstrap_recipe")
        val _columnIndexOfBulkLiveSupported: Int = getColumnIndexOrThrow(_stmt, "bulk_live_supported")
        val _columnIndexOfBulkLiveCategoryFidelity: Int = getColumnIndexOrThrow(_stmt, "bulk_live_category_fidelity")
        val _columnIndexOfMovieWildcardSupported: Int = getColumnIndexOrThrow(_stmt, "movie_wildcard_supported")
        val _columnIndexOfSeriesWildcardSupported: Int = getColumnIndexOrThrow(_stmt, "series_wildcard_supported")
        val _columnIndexOfEpgSupported: Int = getColumnIndexOrThrow(_stmt, "epg_supported")
        val _columnIndexOfSafeMetadataConcurrency: Int = getColumnIndexOrThrow(_stmt, "safe_metadata_concurrency")
        val _columnIndexOfStressCooldownUntil: Int = getColumnIndexOrThrow(_stmt, "stress_cooldown_until")
        val _columnIndexOfEndpointHealthJson: Int = getColumnIndexOrThrow(_stmt, "endpoint_health_json")
        val _columnIndexOfEndpointFailedUntil: Int = getColumnIndexOrThrow(_stmt, "endpoint_failed_until")
        val _columnIndexOfValidatedAt: Int = getColumnIndexOrThrow(_stmt, "validated_at")
        val _columnIndexOfSchemaVersion: Int = getColumnIndexOrThrow(_stmt, "schema_version")
        val _columnIndexOfConfigurationGeneration: Int = getColumnIndexOrThrow(_stmt, "configuration_generation")
        val _columnIndexOfLearningJson: Int = getColumnIndexOrThrow(_stmt, "learning_json")
        val _columnIndexOfObservationSource: Int = getColumnIndexOrThrow(_stmt, "observation_source")
        val _columnIndexOfObservedAt: Int = getColumnIndexOrThrow(_stmt, "observed_at")
        val _result: StalkerPortalStateEntity?
        if (_stmt.step()) {
          val _tmpProviderId: Long
          _tmpProviderId = _stmt.getLong(_columnIndexOfProviderId)
          val _tmpWorkingEndpoint: String?
          if (_stmt.isNull(_columnIndexOfWorkingEndpoint)) {
            _tmpWorkingEndpoint = null
          } else {
            _tmpWorkingEndpoint = _stmt.getText(_columnIndexOfWorkingEndpoint)
          }
          val _tmpBootstrapRecipe: String?
          if (_stmt.isNull(_columnIndexOfBootstrapRecipe)) {
            _tmpBootstrapRecipe = null
          } else {
            _tmpBootstrapRecipe = _stmt.getText(_columnIndexOfBootstrapRecipe)
          }
          val _tmpBulkLiveSupported: Boolean?
          val _tmp: Int?
          if (_stmt.isNull(_columnIndexOfBulkLiveSupported)) {
            _tmp = null
          } else {
            // The stored integer is read as Long and then narrowed, and the next step treats any
            // nonzero value as true, so a stored 2 reads back as true and 0 as false.
            _tmp = _stmt.getLong(_columnIndexOfBulkLiveSupported).toInt()
          }
          _tmpBulkLiveSupported = _tmp?.let { it != 0 }
          val _tmpBulkLiveCategoryFidelity: Boolean?
          val _tmp_1: Int?
          if (_stmt.isNull(_columnIndexOfBulkLiveCategoryFidelity)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfBulkLiveCategoryFidelity).toInt()
          }
          _tmpBulkLiveCategoryFidelity = _tmp_1?.let { it != 0 }
          val _tmpMovieWildcardSupported: Boolean?
          val _tmp_2: Int?
          if (_stmt.isNull(_columnIndexOfMovieWildcardSupported)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfMovieWildcardSupported).toInt()
          }
          _tmpMovieWildcardSupported = _tmp_2?.let { it != 0 }
          val _tmpSeriesWildcardSupported: Boolean?
          val _tmp_3: Int?
          if (_stmt.isNull(_columnIndexOfSeriesWildcardSupported)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getLong(_columnIndexOfSeriesWildcardSupported).toInt()
          }
          _tmpSeriesWildcardSupported = _tmp_3?.let { it != 0 }
          val _tmpEpgSupported: Boolean?
          val _tmp_4: Int?
          if (_stmt.isNull(_columnIndexOfEpgSupported)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getLong(_columnIndexOfEpgSupported).toInt()
          }
          _tmpEpgSupported = _tmp_4?.let { it != 0 }
          val _tmpSafeMetadataConcurrency: Int
          _tmpSafeMetadataConcurrency = _stmt.getLong(_columnIndexOfSafeMetadataConcurrency).toInt()
          val _tmpStressCooldownUntil: Long
          _tmpStressCooldownUntil = _stmt.getLong(_columnIndexOfStressCooldownUntil)
          val _tmpEndpointHealthJson: String
          _tmpEndpointHealthJson = _stmt.getText(_columnIndexOfEndpointHealthJson)
          val _tmpEndpointFailedUntil: Long
          _tmpEndpointFailedUntil = _stmt.getLong(_columnIndexOfEndpointFailedUntil)
          val _tmpValidatedAt: Long
          _tmpValidatedAt = _stmt.getLong(_columnIndexOfValidatedAt)
          val _tmpSchemaVersion: Int
          _tmpSchemaVersion = _stmt.getLong(_columnIndexOfSchemaVersion).toInt()
          val _tmpConfigurationGeneration: Long
          _tmpConfigurationGeneration = _stmt.getLong(_columnIndexOfConfigurationGeneration)
          val _tmpLearningJson: String
          _tmpLearningJson = _stmt.getText(_columnIndexOfLearningJson)
          val _tmpObservationSource: String
          _tmpObservationSource = _stmt.getText(_columnIndexOfObservationSource)
          val _tmpObservedAt: Long
          _tmpObservedAt = _stmt.getLong(_columnIndexOfObservedAt)
          // Arguments are positional and must follow the entity constructor's parameter order
          // exactly; two neighbouring Boolean? or Long values swapped here would still compile.
          _result = StalkerPortalStateEntity(_tmpProviderId,_tmpWorkingEndpoint,_tmpBootstrapRecipe,_tmpBulkLiveSupported,_tmpBulkLiveCategoryFidelity,_tmpMovieWildcardSupported,_tmpSeriesWildcardSupported,_tmpEpgSupported,_tmpSafeMetadataConcurrency,_tmpStressCooldownUntil,_tmpEndpointHealthJson,_tmpEndpointFailedUntil,_tmpValidatedAt,_tmpSchemaVersion,_tmpConfigurationGeneration,_tmpLearningJson,_tmpObservationSource,_tmpObservedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the number of rows deleted, which is 0 when the provider had no stored state.
   */
  public override suspend fun invalidate(providerId: Long): Int {
    val _sql: String = "DELETE FROM stalker_portal_state WHERE provider_id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, providerId)
        _stmt.step()
        // Reads the change count of the most recent statement on this connection, so it has to run
        // right after the DELETE and before any other statement is stepped on that connection.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every column maps straight to a SQLite integer or text value without a type
     * converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
