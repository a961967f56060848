// Stand-in for the Umeng feedback SDK, which can't be had here: it says that feedback can't be
// sent from here.
package com.umeng.fb;

import android.content.Context;
import android.widget.Toast;

public class FeedbackAgent {
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void startFeedbackActivity() {
        Toast.makeText(context, "Feedback can't be sent from here", Toast.LENGTH_LONG).show();
    }
}
