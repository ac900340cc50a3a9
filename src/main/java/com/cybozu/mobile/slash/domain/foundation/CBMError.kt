/*
 * Builds the app's error Throwables: factory functions wrap a network, domain or view error kind,
 * or make a plain failure or a log record that names the calling class, method and line.
 * isCBMError tells these five wrapper classes apart from any other Throwable.
 */
package com.cybozu.mobile.slash.domain.foundation

object CBMError {

    fun failure(comment: String = ""): Throwable {
        return Failure()
    }

    fun log(message: String? = null): Throwable {
        // The first frame outside CBMError is the caller of log(), also when log() is called
        // through its default-argument method
        val caller = Throwable().stackTrace.first { it.className != CBMError::class.java.name }
        // The stack frame's line number can be negative when the runtime has no line information
        // for that frame.
        return Log(message, caller.className, caller.methodName, caller.lineNumber)
    }

    fun network(type: CBMNetworkError): Throwable {
        return Network(type)
    }

    fun domain(type: CBMDomainError): Throwable {
        return Domain(type)
    }

    fun view(type: CBMViewError): Throwable {
        return View(type)
    }

    class Failure: Throwable()

    class Log(message: String?, val className: String?, val methodName: String?, val line: Int?): Throwable(message)

    /**
     * Network, Domain and View are data classes, so two of them are equal when their kinds are
     * equal; Failure and Log compare by identity.
     */
    data class Network(val type: CBMNetworkError): Throwable()

    data class Domain(val type: CBMDomainError): Throwable()

    data class View(val type: CBMViewError): Throwable()
}

/**
 * The check uses exact class tests, and the five wrapper classes are final, so only Throwables
 * built by CBMError or by these constructors match.
 */
fun Throwable.isCBMError(): Boolean {
    return when (this) {
        is CBMError.Failure -> true
        is CBMError.Log -> true
        is CBMError.Network -> true
        is CBMError.Domain -> true
        is CBMError.View -> true
        else -> false
    }
}
