package com.cybozu.mobile.slash.domain.model.login

/**
 * Region the service is provided in.
 */
enum class ProvidedRegion {

    /**
     * Japan
     */
    JP,

    /**
     * United States
     */
    US,

    /**
     * P.R.China
     */
    CN
}
