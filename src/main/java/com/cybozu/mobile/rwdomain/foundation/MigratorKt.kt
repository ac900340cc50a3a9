package com.cybozu.mobile.rwdomain.foundation
