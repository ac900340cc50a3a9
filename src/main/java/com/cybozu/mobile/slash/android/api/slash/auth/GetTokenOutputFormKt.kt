package com.cybozu.mobile.slash.android.api.slash.auth
