// Stand-in for ru.gildor.coroutines:kotlin-coroutines-retrofit (not served for the experimental
// coroutines that this code uses): suspends on a Retrofit Call's enqueue callback.
package ru.gildor.coroutines.retrofit

import kotlinx.coroutines.experimental.CancellableContinuation
import kotlinx.coroutines.experimental.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/** The outcome of a call: a 2xx body, an HTTP error, or a failure before any response. */
sealed class Result<out T : Any?> {
    class Ok<out T : Any?>(val value: T, val response: okhttp3.Response) : Result<T>()
    class Error(val exception: HttpException, val response: okhttp3.Response) : Result<Nothing>()
    class Exception(val exception: Throwable) : Result<Nothing>()
}

/** Suspends until the call answers; never throws for HTTP or I/O failures. */
suspend fun <T : Any?> Call<T>.awaitResult(): Result<T> = suspendCancellableCoroutine { continuation ->
    enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            continuation.resume(
                if (response.isSuccessful) Result.Ok(response.body() as T, response.raw())
                else Result.Error(HttpException(response), response.raw())
            )
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            if (!continuation.isCancelled) continuation.resume(Result.Exception(t))
        }
    })
    cancelOnCancellation(continuation)
}

/** Suspends until the call answers with any status; throws on I/O failure. */
suspend fun <T : Any?> Call<T>.awaitResponse(): Response<T> = suspendCancellableCoroutine { continuation ->
    enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) = continuation.resume(response)

        override fun onFailure(call: Call<T>, t: Throwable) {
            if (!continuation.isCancelled) continuation.resumeWithException(t)
        }
    })
    cancelOnCancellation(continuation)
}

private fun Call<*>.cancelOnCancellation(continuation: CancellableContinuation<*>) {
    continuation.invokeOnCancellation {
        try {
            cancel()
        } catch (ignored: Throwable) {
        }
    }
}
