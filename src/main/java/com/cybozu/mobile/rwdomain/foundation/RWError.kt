/*
 * Factory functions build the app's errors as Throwables: a message, or a network, domain or view
 * error type, is wrapped in a nested subclass that callers can match by type.
 */
package com.cybozu.mobile.rwdomain.foundation

object RWError {
    /**
     * The class name, method name and line are always left null here.
     */
    fun log(message: String? = null): Throwable = Log(message, null, null, null)
    fun network(type: RWNetworkError): Throwable = Network(type)
    fun domain(type: RWDomainError): Throwable = Domain(type)
    fun view(type: RWViewErrorAbstract): Throwable = View(type)

    class Failure: Throwable()
    class Log(message: String?,
              val className: String?,
              val methodName: String?,
              val line: Int?): Throwable(message = message)
    data class Network(val type: RWNetworkError): Throwable()
    data class Domain(val type: RWDomainError): Throwable()
    data class View(val type: RWViewErrorAbstract): Throwable()
}
