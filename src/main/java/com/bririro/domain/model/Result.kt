package com.bririro.domain.model

/**
 * Outcome of a repository or manager call. Loading is an object, so a when over Result can match it
 * without `is`.
 */
sealed class Result<out T> {
    data class Success<out T>(val data: T) : Result<T>()

    data class Error(val message: String, val exception: Throwable? = null) : Result<Nothing>()

    data object Loading : Result<Nothing>()

    val isSuccess: Boolean get() = this is Success

    /**
     * The data of a Success; null for Error and Loading.
     */
    fun getOrNull(): T? = (this as? Success)?.data

    companion object {
        fun <T> success(data: T): Result<T> = Success(data)

        fun error(message: String, exception: Throwable? = null): Result<Nothing> = Error(message, exception)
    }
}
