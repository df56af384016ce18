package app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class SearchBox extends EditText {

    public SearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
