package com.cybozu.mobile.slash.domain.foundation
