// Stand-in for Unity's player activity (the engine host). It makes itself the current activity and
// shows a plain view where the game would draw.
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        TextView gameView = new TextView(this);
        gameView.setText("game view");
        gameView.setGravity(Gravity.CENTER);
        gameView.setBackgroundColor(Color.DKGRAY);
        gameView.setTextColor(Color.WHITE);
        setContentView(gameView);
    }
}
