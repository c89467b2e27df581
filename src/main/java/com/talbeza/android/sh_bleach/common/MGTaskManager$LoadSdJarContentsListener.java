package com.talbeza.android.sh_bleach.common;

public interface MGTaskManager$LoadSdJarContentsListener {
}
