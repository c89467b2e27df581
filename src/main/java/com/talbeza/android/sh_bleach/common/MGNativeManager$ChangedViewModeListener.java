package com.talbeza.android.sh_bleach.common;
