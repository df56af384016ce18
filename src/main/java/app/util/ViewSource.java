package app.util;

import android.view.View;

public interface ViewSource {
    View findViewById(int id);

    boolean isAttached();
}
